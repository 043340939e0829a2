package kr.co.brilarex.android.button.function.buttoncall;

import android.preference.Preference;

/**
 * Passes the new boolean value of a preference to
 * {@link ButtonCallActivity#isNavigationAvailable}, whose result decides
 * whether the change is accepted.
 */
class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
    private final ButtonCallActivity activity;

    PreferenceChangeHandler(ButtonCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes a Boolean newValue; any other type throws ClassCastException, and null
        // throws NullPointerException.
        boolean selected = (Boolean) newValue;
        // Returning false makes the framework leave the stored preference unchanged.
        return activity.isNavigationAvailable(selected);
    }
}
