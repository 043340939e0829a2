/*
 * Reacts to a checkbox preference change by finding that checkbox's index in the activity's
 * checkBoxes array. It then marks that option checked, stores the index under the activity's
 * address, and applies the matching behavior.
 */
package kr.co.brilarex.android.button.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class ButtonPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    
    final FunctionActivity activity;
    
    ButtonPreferenceChangeListener(FunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        CheckBoxPreference checkbox = (CheckBoxPreference) preference;
        // Stays -1 if the preference is not in checkBoxes, and that -1 is still stored and applied
        // below.
        int selected = -1;
        for (int i = 0; i < activity.checkBoxes.length; i++) {
            CheckBoxPreference cbp = activity.checkBoxes[i];
            if (cbp == checkbox) {
                selected = i;
                break;
            }
        }
        activity.setCheckedOption(selected);
        SettingsStore.putInt(activity.context, activity.address, selected);
        activity.applyBehavior(selected, true);
        return true;
    }
}
