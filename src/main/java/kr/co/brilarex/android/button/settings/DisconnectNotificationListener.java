/*
 * Copies the disconnection-notification switch into SettingsStore under a key built from the
 * device address, so each device keeps its own setting.
 */
package kr.co.brilarex.android.button.settings;

import android.preference.Preference;

class DisconnectNotificationListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity settings;

	DisconnectNotificationListener(SettingsActivity paramSettingsActivity) {
		this.settings = paramSettingsActivity;
	}

	public boolean onPreferenceChange(Preference paramPreference, Object paramObject) {
		boolean bool = ((Boolean) paramObject).booleanValue();
		SettingsStore.putBoolean(this.settings.context, this.settings.address + "_SETTINGS_DISCONNECTION_NOTIFICATION", bool);
		// Returning true lets the preference accept and keep the new value as well.
		return true;
	}
}
