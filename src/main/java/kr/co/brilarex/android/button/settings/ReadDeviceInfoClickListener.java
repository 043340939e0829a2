/*
 * On tap, asks the main activity to read this device's manufacturer name. DeviceInfoCallback
 * writes the reply into the manufacturer preference summary.
 */
package kr.co.brilarex.android.button.settings;

import android.preference.Preference;

class ReadDeviceInfoClickListener
  implements Preference.OnPreferenceClickListener
{
  final SettingsActivity settings;

  ReadDeviceInfoClickListener(SettingsActivity paramSettingsActivity)
  {
    this.settings = paramSettingsActivity;
  }

  public boolean onPreferenceClick(Preference paramPreference)
  {
    this.settings.mainActivity.requestReadManufacturerName(this.settings.context, this.settings.address, new DeviceInfoCallback(this));
    // Returning true marks the click as handled.
    return true;
  }
}
