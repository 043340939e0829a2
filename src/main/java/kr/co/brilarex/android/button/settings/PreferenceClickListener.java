/*
 * Handles a click on a checkbox preference by setting it checked and returning true to mark the
 * click handled. The preference must be a CheckBoxPreference or the cast fails.
 */
package kr.co.brilarex.android.button.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    final FunctionActivity activity;
    
    PreferenceClickListener(FunctionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        CheckBoxPreference checkbox = (CheckBoxPreference) preference;
        checkbox.setChecked(true);
        return true;
    }
}
