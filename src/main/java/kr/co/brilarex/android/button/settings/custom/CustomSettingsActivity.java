/*
 * Shows one checkbox with this device's group vibration-notification flag, the SettingsStore value
 * under the address plus "_CUSTOM_SETTINGS_VIBRATION_NOTIFICATION". CustomGroupAlarmActivity reads
 * the same key when a trigger applies a group. The address comes from the launching intent's
 * "extra_address" extra.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.settings.SettingsStore;

public class CustomSettingsActivity extends PreferenceActivity {

    Context context;
    String address;

    private CheckBoxPreference vibrationPref;

    private void initPreferences() {
        vibrationPref = (CheckBoxPreference) findPreference("key_settings_checkbox_group_alarm_vibration_notification");
        // Shows this device's own flag, which VibrationPreferenceListener stores per address.
        vibrationPref.setChecked(SettingsStore.getBoolean(context, address + "_CUSTOM_SETTINGS_VIBRATION_NOTIFICATION"));
        vibrationPref.setOnPreferenceChangeListener(new VibrationPreferenceListener(CustomSettingsActivity.this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded from the resource before initPreferences can find the
        // checkbox by key.
        addPreferencesFromResource(R.xml.custom_settings);
        context = this;
        // Both fields must be set before initPreferences, which builds the key from them.
        address = this.getIntent().getStringExtra("extra_address");
        setTitle(getString(R.string.custom_settings));
        initPreferences();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces getIntent, but address keeps the value read in onCreate.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch(item.getItemId()) {
            case R.id.finish:
                CustomSettingsActivity.this.finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
