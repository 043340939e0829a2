/*
 * On tap, asks the main activity to read this device's model number. ReadIdCallback puts the
 * answer into the model preference summary.
 */
package kr.co.brilarex.android.button.settings;

import android.preference.Preference;

class ReadIdClickListener
  implements Preference.OnPreferenceClickListener
{
  final SettingsActivity settings;

  ReadIdClickListener(SettingsActivity paramSettingsActivity)
  {
    this.settings = paramSettingsActivity;
  }

  public boolean onPreferenceClick(Preference paramPreference)
  {
    this.settings.mainActivity.requestReadModelNumber(this.settings.context, this.settings.address, new ReadIdCallback(this));
    return true;
  }
}
