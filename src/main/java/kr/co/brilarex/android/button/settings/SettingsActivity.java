/*
 * Shows settings and read-outs for one device: its address, firmware revision, a per-device
 * disconnection-notification checkbox, and manufacturer, model and battery entries. The click
 * handling for those entries lives in listener classes bound to this activity. onCreate reads the
 * address and firmware revision from the intent, and initPreferences then looks up the
 * preferences, loads the checkbox from SettingsStore and attaches the listeners. onNewIntent
 * repeats that setup when FunctionActivity reuses a running instance.
 */
package kr.co.brilarex.android.button.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.Version;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Device address; also the prefix of the SettingsStore key for the disconnection-notification
	 * setting.
	 */
	String address = null;
	private Version deviceInfo;
	Context context;
	MainActivity mainActivity;

	private CheckBoxPreference disconnectionPreference;
	private Preference addressPreference = null;
	Preference manufacturerPreference = null;
	private Preference softwareRevisionPreference = null;
	Preference modelPreference = null;
	Preference batteryPreference = null;

	/**
	 * Reads context, address and deviceInfo, so those must be set first. The disconnection
	 * checkbox is used without a null check, so its key must exist in the settings XML; the others
	 * are skipped when absent.
	 */
	private void initPreferences() {
		disconnectionPreference = (CheckBoxPreference) findPreference("key_settings_checkbox_disconnection_notification");
		addressPreference = findPreference("key_settings_device_address");
		manufacturerPreference = findPreference("key_settings_manufacturer_name");
		softwareRevisionPreference = findPreference("key_settings_software_revision");
		modelPreference = findPreference("key_settings_model_number");
		batteryPreference = findPreference("key_settings_battery_level");

		disconnectionPreference.setChecked(SettingsStore.getBoolean(context,
				address + "_SETTINGS_DISCONNECTION_NOTIFICATION"));
		disconnectionPreference
				.setOnPreferenceChangeListener(new DisconnectNotificationListener(
						this));

		if (manufacturerPreference != null) {
			manufacturerPreference
					.setOnPreferenceClickListener(new ReadDeviceInfoClickListener(
							this));
		}

		if (softwareRevisionPreference != null) {
			// After onCreate or onNewIntent deviceInfo is always set, so the firmware summary is
			// written whenever its preference exists.
			if (deviceInfo != null) {
				softwareRevisionPreference.setSummary(deviceInfo.getVersionName());
			}
		}

		if (modelPreference != null) {
			modelPreference
					.setOnPreferenceClickListener(new ReadIdClickListener(this));
		}

		if (batteryPreference != null) {
			batteryPreference.setOnPreferenceClickListener(new ReadBatteryClickListener(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);
		context = this;
		((App) getApplication()).setCurrentActivity(this);
		mainActivity = ((App) getApplication()).getMainActivity();

		Intent intent = getIntent();
		address = intent.getStringExtra("extra_address");
		String lastVersion = intent
				.getStringExtra("extra_firmware_revision");
		deviceInfo = new Version(lastVersion);

		// Runs after address and deviceInfo are assigned above, since initPreferences reads both.
		initPreferences();
		setTitle(R.string.settings_title_settings);

		// A null address leaves whatever summary the XML gives.
		if (address != null) {
			addressPreference.setSummary(address);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}

	/**
	 * Needed because FunctionActivity opens this screen with SINGLE_TOP, which can deliver a new
	 * intent to a running instance. Its device's address and firmware revision are read again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
		address = intent.getStringExtra("extra_address");
		deviceInfo = new Version(intent.getStringExtra("extra_firmware_revision"));
		// Rebinds the listeners and reloads the checkbox state for the newly delivered address.
		initPreferences();
		addressPreference.setSummary(address);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.finish:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
}
