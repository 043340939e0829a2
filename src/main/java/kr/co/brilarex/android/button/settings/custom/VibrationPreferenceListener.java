/*
 * Stores the vibration-notification toggle for each device under a key made of the activity's
 * address followed by _CUSTOM_SETTINGS_VIBRATION_NOTIFICATION. Returning true lets the preference
 * keep the new value.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.preference.Preference;

import kr.co.brilarex.android.button.settings.SettingsStore;

class VibrationPreferenceListener implements Preference.OnPreferenceChangeListener {
    final CustomSettingsActivity activity;

    VibrationPreferenceListener(CustomSettingsActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean; any other type throws ClassCastException.
        SettingsStore.putBoolean(this.activity.context, this.activity.address + "_CUSTOM_SETTINGS_VIBRATION_NOTIFICATION", ((Boolean) newValue).booleanValue());
        return true;
    }
}
