/*
 * Applies the direct-call checkbox to its dependent options, and returns true so the new value is
 * saved.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.preference.Preference;

class CallDirectlyChangeListener implements Preference.OnPreferenceChangeListener {
	final ButtonCallActivity activity;

	CallDirectlyChangeListener(ButtonCallActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean enabled = (Boolean) newValue;
		activity.setDependentPrefsEnabled(enabled);
		return true;
	}
}
