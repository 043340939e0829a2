/*
 * On tap, asks the main activity to read this device's battery level. The reply comes back through
 * BatteryCallback, which writes it into the battery preference summary.
 */
package kr.co.brilarex.android.button.settings;

import android.preference.Preference;

class ReadBatteryClickListener
  implements Preference.OnPreferenceClickListener
{
  final SettingsActivity settings;

  ReadBatteryClickListener(SettingsActivity paramSettingsActivity)
  {
    this.settings = paramSettingsActivity;
  }

  public boolean onPreferenceClick(Preference paramPreference)
  {
    this.settings.mainActivity.requestReadBatteryLevel(this.settings.context, this.settings.address, new BatteryCallback(this));
    // Returning true marks the click as handled.
    return true;
  }
}
