/*
 * Shows the button-function choices for one device as eleven check boxes and sends the chosen one
 * to the device. onCreate reads the device name, address, firmware revision, reported mode and
 * four key codes from its intent. It then binds the boxes and hides those that do not fit the
 * connection mode, device kind or locale. Next, computeMode maps what the device reports back to
 * an option, and setCheckedOption leaves at most that one box checked. applyBehavior turns an
 * option index into a mode type and four key codes and hands them to the main activity with a
 * FunctionResultCallback. onResume refreshes titles and summaries, which the compatible-app and
 * custom screens opened from here can affect.
 */
package kr.co.brilarex.android.button.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.BluetoothHelper;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.ProgressOverlayDialog;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.Version;
import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.settings.custom.CustomActivity;
import kr.co.brilarex.android.button.settings.custom.RunAction;

public class FunctionActivity extends PreferenceActivity {

	private PackageManager packageManager;
	private MainActivity mainActivity;
	
	/**
	 * Set to this activity in onCreate; every helper below reads it, so none may run before
	 * onCreate assigns it.
	 */
	Context context = null;
	/**
	 * Device address from the intent, used both for device calls and as the key or key prefix of
	 * per-device values in SettingsStore.
	 */
	String address;
	private String deviceName;
	private Version deviceInfo;
	private PreferenceCategory category;
	private Preference description;
	/**
	 * Indexed by option number 0 to 10, the same numbering used by computeMode, applyBehavior and
	 * setCheckedOption; an entry is null when the preference XML lacks its key.
	 */
	CheckBoxPreference[] checkBoxes;
	private Preference.OnPreferenceChangeListener changeListener;
	private Preference.OnPreferenceClickListener clickListener;
	/**
	 * Raw device configuration from the intent, possibly null; passed on unchanged to
	 * SettingsActivity.
	 */
	private byte[] configBytes = null;

	/**
	 * Most recent guide dialog; each of the two show methods replaces it.
	 */
	AlertDialog dialog = null;

	/**
	 * Maps the reported mode and keys back to an option index, or -1 when nothing matches. Modes
	 * 4, 5 and 6 count only in HID mode and only with exactly the keys applyBehavior sends for
	 * options 5, 6 and 2. For modes 3 and 10 and a matching mode 8, the keys cannot tell options
	 * apart, so the int stored in SettingsStore under the address decides. For example, options 3
	 * and 4 both send type 8 with (205, 181, 182, 0).
	 */
	public static int computeMode(Context context, String address, int mode,
			int click, int doubleClick, int tripleClick, int longClick) {
		int ret = -1;
		switch (mode) {
		case 3:
			ret = SettingsStore.getInt(context, address);
			break;
		case 4:
			if (BluetoothHelper.isHidMode(context)) {
				if (click == 233 && doubleClick == 0 && tripleClick == 0
						&& longClick == 0) {
					ret = 5;
				}
			}
			break;
		case 5:
			if (BluetoothHelper.isHidMode(context)) {
				if (click == 40 && doubleClick == 0
						&& tripleClick == 0 && longClick == 0) {
					ret = 6;
				}
			}
			break;
		case 6:
			if (BluetoothHelper.isHidMode(context)) {
				if (click == 205 && doubleClick == 181 && tripleClick == 182
						&& longClick == 183) {
					ret = 2;
				}
			}
			break;
		case 8:
			if (BluetoothHelper.isHidMode(context)) {
				if (click == 205 && doubleClick == 181 && tripleClick == 182
						&& longClick == 0) {
					ret = SettingsStore.getInt(context, address);
				}
			}
			break;
		case 10:
			ret = SettingsStore.getInt(context, address);
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Checks only the box for an option in 0 to 10 and clears the rest; any other value, such as
	 * -1 from computeMode, clears all. If the chosen entry is null, no box is identical to it, so
	 * all end up cleared as well.
	 */
	void setCheckedOption(int option) {
		if (option >= 0 && option < 11) {
			CheckBoxPreference selectedOption = checkBoxes[option];
			for (int i = 0; i < checkBoxes.length; ++i) {
				CheckBoxPreference checkBox = checkBoxes[i];
				if (checkBox != null) {
					if (checkBox == selectedOption) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}
			}
		} else {
			for (CheckBoxPreference checkBox : checkBoxes) {
				if (checkBox != null) {
					checkBox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Builds the mode type and key codes for an option and sends them to the device. Each case
	 * overrides only what differs from the defaults below; for example, option 2 keeps 181 and 182
	 * and yields type 6 with (205, 181, 182, 183). Firmware before 0.6 gets type 3 or type 1 with
	 * all keys zero for the options that depend on newer firmware. computeMode must be kept in
	 * step with any change here.
	 */
	final void applyBehavior(int checkedItem, boolean checkOnly) {
		int type = 10;
		int click = 0;
		int doubleClick = 181;
		int tripleClick = 182;
		int longClick = -32768;

		// deviceInfo is created unconditionally in onCreate, so this method must not run before
		// onCreate.
		boolean isVersion6 = deviceInfo.isVersion0_6OrLater();
		
		switch (checkedItem) {
		case 0:
			if (!isVersion6) {
				type = 3;
				click = 0;
				doubleClick = 0;
				tripleClick = 0;
				longClick = 0;
			} else {
				// Options 0 and 1 on newer firmware send the same type 10 with (-32768, 548, 48,
				// -32768), which is why computeMode falls back to the stored option for mode 10.
				click = -32768;
				doubleClick = 548;
				tripleClick = 48;
			}
			break;
		case 1:
			if (!isVersion6) {
				type = 3;
				click = 0;
				doubleClick = 0;
				tripleClick = 0;
				longClick = 0;
			} else {
				click = -32768;
				doubleClick = 548;
				tripleClick = 48;
			}
			break;
		case 2:
			type = 6;
			click = 205;
			longClick = 183;
			break;
		// Options 3 and 4 send identical values, so only the stored option separates them when
		// read back.
		case 3:
			type = 8;
			click = 205;
			longClick = 0;
			break;
		case 4:
			type = 8;
			click = 205;
			longClick = 0;
			break;
		case 5:
			type = 4;
			click = 233;
			doubleClick = 0;
			tripleClick = 0;
			longClick = 0;
			break;
		case 6:
			type = 5;
			click = 40;
			doubleClick = 0;
			tripleClick = 0;
			longClick = 0;
			break;
		case 7:
			type = 3;
			click = 0;
			doubleClick = 0;
			tripleClick = 0;
			longClick = 0;
			break;
		case 8:
			if (!isVersion6) {
				type = 1;
				click = 0;
				doubleClick = 0;
				tripleClick = 0;
				longClick = 0;
				break;
			}
			// Each of the four key slots comes from the custom function stored for slots 0 to 3 of
			// this address, sent with the default type 10.
			click = RunAction.getKeyCode(CustomActivity.readGroupFunction(context,
					address, 0));
			doubleClick = RunAction.getKeyCode(CustomActivity.readGroupFunction(
					context, address, 1));
			tripleClick = RunAction.getKeyCode(CustomActivity.readGroupFunction(
					context, address, 2));
			longClick = RunAction.getKeyCode(CustomActivity.readGroupFunction(
					context, address, 3));
			break;
		case 9:
			if (!isVersion6) {
				type = 1;
				click = 0;
				doubleClick = 0;
				tripleClick = 0;
				longClick = 0;
				break;
			}

			// In HID mode this yields (205, 181, 182, -32768); otherwise all four slots are
			// -32768, since longClick keeps its default.
			if (BluetoothHelper.isHidMode(context)) {
				click = 205;
			} else {
				click = -32768;
				doubleClick = -32768;
				tripleClick = -32768;
			}
			break;
		case 10:
			if (!isVersion6) {
				type = 1;
				click = 0;
				doubleClick = 0;
				tripleClick = 0;
				longClick = 0;
				break;
			}

			if (BluetoothHelper.isHidMode(context)) {
				// With a Korean locale, 205 moves from click to long click: (-32768, 181, 182,
				// 205) instead of (205, 181, 182, -32768).
				if (AppUtils.isKorean(context)) {
					click = -32768;
					longClick = 205;
				} else {
					click = 205;
				}
			} else {
				click = -32768;
				doubleClick = -32768;
				tripleClick = -32768;
			}
			break;
		// Indexes outside 0 to 10 fall back to type 1 with all keys zero, the same values options
		// 8 to 10 send on older firmware.
		default:
			type = 1;
			click = 0;
			doubleClick = 0;
			tripleClick = 0;
			longClick = 0;
			break;
		}

		// Every option reaches this single call; the callback is built with this activity and
		// checkOnly, so the handling after the write is decided there.
		mainActivity.startModeOperation(context, address,
				new FunctionResultCallback(this, checkOnly), false, type,
				click, doubleClick, tripleClick, longClick);
	}

	/**
	 * Builds a guide from the do-not-show-again layout. With showLinkOnMessage the message is
	 * parsed as HTML and its links become tappable through LinkMovementMethod. A null message
	 * leaves the layout's own text. Both buttons get listeners bound to this activity, and touches
	 * outside the dialog do not close it.
	 */
	private void showGuideDialog(Context context, String title, String message,
			boolean showLinkOnMessage) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(
				R.layout.dialog_guide_do_now_show_again_and_ok, null);

		TextView textMessage = (TextView) view
				.findViewById(R.id.textview_message);
		Button buttonDoNotShowAgain = (Button) view
				.findViewById(R.id.button_do_not_show_again);
		Button buttonOk = (Button) view.findViewById(R.id.button_ok);

		if (message != null) {
			if (showLinkOnMessage) {
				textMessage.setText(Html.fromHtml(message));
				textMessage.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				textMessage.setText(message);
			}
		}

		buttonDoNotShowAgain
				.setOnClickListener(new GuideConfirmClickListener(this));

		buttonOk.setOnClickListener(new PopupDismissListener(this));

		dialog = new AlertDialog.Builder(context).setTitle(title)
				.setView(view).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Must run after addPreferencesFromResource, since findPreference finds nothing for keys not
	 * yet loaded. The two listener objects are shared by all eleven boxes, so any per-box
	 * behaviour rests on the Preference argument each callback receives.
	 */
	private void bindPreferences() {
		category = (PreferenceCategory) findPreference("key_settings_category_function");
		description = findPreference("key_settings_function_description");
		checkBoxes = new CheckBoxPreference[11];
		checkBoxes[0] = (CheckBoxPreference) findPreference("key_settings_checkbox_google_now");
		checkBoxes[1] = (CheckBoxPreference) findPreference("key_settings_checkbox_default_voice_command");
		checkBoxes[2] = (CheckBoxPreference) findPreference("key_settings_checkbox_music_control");
		checkBoxes[3] = (CheckBoxPreference) findPreference("key_settings_checkbox_google_now_with_music_control");
		checkBoxes[4] = (CheckBoxPreference) findPreference("key_settings_checkbox_default_voice_command_with_music_control");
		checkBoxes[5] = (CheckBoxPreference) findPreference("key_settings_checkbox_camera_shutter_1");
		checkBoxes[6] = (CheckBoxPreference) findPreference("key_settings_checkbox_camera_shutter_2");
		checkBoxes[7] = (CheckBoxPreference) findPreference("key_settings_checkbox_compatible_app");
		checkBoxes[8] = (CheckBoxPreference) findPreference("key_settings_checkbox_custom");
		checkBoxes[9] = (CheckBoxPreference) findPreference("key_settings_checkbox_coda_click_custom");
		checkBoxes[10] = (CheckBoxPreference) findPreference("key_settings_checkbox_coda_wheel_custom");
		changeListener = new ButtonPreferenceChangeListener(this);
		clickListener = new PreferenceClickListener(this);

		// Each box is wired only if present, so a missing key leaves a null entry instead of
		// failing here.
		if (checkBoxes[0] != null) {
			checkBoxes[0].setOnPreferenceChangeListener(changeListener);
			checkBoxes[0].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[1] != null) {
			checkBoxes[1].setOnPreferenceChangeListener(changeListener);
			checkBoxes[1].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[2] != null) {
			checkBoxes[2].setOnPreferenceChangeListener(changeListener);
			checkBoxes[2].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[3] != null) {
			checkBoxes[3].setOnPreferenceChangeListener(changeListener);
			checkBoxes[3].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[4] != null) {
			checkBoxes[4].setOnPreferenceChangeListener(changeListener);
			checkBoxes[4].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[5] != null) {
			checkBoxes[5].setOnPreferenceChangeListener(changeListener);
			checkBoxes[5].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[6] != null) {
			checkBoxes[6].setOnPreferenceChangeListener(changeListener);
			checkBoxes[6].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[7] != null) {
			checkBoxes[7].setOnPreferenceChangeListener(changeListener);
			checkBoxes[7].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[8] != null) {
			checkBoxes[8].setOnPreferenceChangeListener(changeListener);
			checkBoxes[8].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[9] != null) {
			checkBoxes[9].setOnPreferenceChangeListener(changeListener);
			checkBoxes[9].setOnPreferenceClickListener(clickListener);
		}
		if (checkBoxes[10] != null) {
			checkBoxes[10].setOnPreferenceChangeListener(changeListener);
			checkBoxes[10].setOnPreferenceClickListener(clickListener);
		}
	}

	/**
	 * Like showGuideDialog but from the OK-only layout, with a PopupCloseListener on its single
	 * button; the result also replaces the dialog field and ignores outside touches.
	 */
	private void showOkGuide(Context context, String title, String message,
			boolean showLinkOnMessage) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_guide_ok, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.textview_message);
		Button btnOk = (Button) view.findViewById(R.id.button_ok);
		if (message != null) {
			if (showLinkOnMessage) {
				tvMessage.setText(Html.fromHtml(message));
			} else {
				tvMessage.setText(message);
			}
		}
		btnOk.setOnClickListener(new PopupCloseListener(this));
		dialog = new AlertDialog.Builder(context).setTitle(title)
				.setView(view).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Boxes 7 and 8 are cast to LongClickableCheckBoxPreference, so the preference XML must
	 * declare those keys with that class, or the cast throws ClassCastException. The list view
	 * gets its own separate ItemLongClickListener.
	 */
	private void bindListeners() {
		getListView().setOnItemLongClickListener(
				new ItemLongClickListener(this));
		if (checkBoxes[7] != null) {
			((LongClickableCheckBoxPreference) checkBoxes[7])
					.setLongClickListener(new CompatibleAppLongClickListener(this));
		}
		if (checkBoxes[8] != null) {
			((LongClickableCheckBoxPreference) checkBoxes[8])
					.setLongClickListener(new CustomLongClickListener(this));
		}
	}

	/**
	 * Removes boxes that do not apply, then reorders some of the rest; nothing here adds a removed
	 * box back. Outside HID mode only 7, 8 and one of 9 or 10 can remain: 10 for a Coda device, 9
	 * otherwise. In HID mode, 5 and 7 stay, and 3 stays outside Korean. Box 9 needs a click device
	 * and Korean, and box 10 a Coda device and Korean. In either mode, 8 needs full mode and
	 * firmware not known to be below 0.6.
	 */
	private void updateVisibility() {
		if (category != null) {
			// && binds tighter than ||: this is "known firmware below 0.6, or not HID". A null
			// deviceInfo only skips the version test.
			if (deviceInfo != null && !deviceInfo.isVersion0_6OrLater()
					|| !BluetoothHelper.isHidMode(context)) {
				if (checkBoxes[0] != null) {
					checkBoxes[0]
							.setSummaryOn(getString(R.string.settings_checkbox_summary_google_now_old));
					checkBoxes[0]
							.setSummaryOff(getString(R.string.settings_checkbox_summary_google_now_old));
				}
				if (checkBoxes[1] != null) {
					checkBoxes[1]
							.setSummaryOn(getString(R.string.settings_checkbox_summary_default_voice_command_old));
					checkBoxes[1]
							.setSummaryOff(getString(R.string.settings_checkbox_summary_default_voice_command_old));
				}
			}

			if (deviceInfo != null && !deviceInfo.isVersion0_6OrLater()
					|| !BluetoothHelper.isFullMode()) {
				category.removePreference(checkBoxes[8]);
			}

			if (!BluetoothHelper.isHidMode(context)) {
				if (BluetoothHelper.isCodaDevice(context, address)) {
					category.removePreference(checkBoxes[9]);
				} else {
					category.removePreference(checkBoxes[10]);
				}

				category.removePreference(checkBoxes[0]);
				category.removePreference(checkBoxes[1]);
				category.removePreference(checkBoxes[2]);
				category.removePreference(checkBoxes[3]);
				category.removePreference(checkBoxes[4]);
				category.removePreference(checkBoxes[5]);
				category.removePreference(checkBoxes[6]);
			} else {
				if (!BluetoothHelper.isClickDevice(context, address)
						|| !AppUtils.isKorean(context)) {
					category.removePreference(checkBoxes[9]);
				}

				if (!BluetoothHelper.isCodaDevice(context, address)
						|| !AppUtils.isKorean(context)) {
					category.removePreference(checkBoxes[10]);
				}

				category.removePreference(checkBoxes[0]);
				category.removePreference(checkBoxes[1]);
				category.removePreference(checkBoxes[2]);
				if (AppUtils.isKorean(context)) {
					category.removePreference(checkBoxes[3]);
				}
				category.removePreference(checkBoxes[4]);
				category.removePreference(checkBoxes[6]);

				// Rotates orders among boxes 3, 5 and 6. With orders 3, 5 and 6 before, box 3
				// takes 5, box 5 takes 6 and the removed box 6 takes 3, so box 3 moves into
				// shutter 1's place.
				if (BluetoothHelper.isCodaDevice(context, address)) {
					int shutter1Order = checkBoxes[5].getOrder();
					int shutter2Order = checkBoxes[6].getOrder();
					int voiceMusicOrder = checkBoxes[3].getOrder();

					checkBoxes[3].setOrder(shutter1Order);
					checkBoxes[5].setOrder(shutter2Order);
					checkBoxes[6].setOrder(voiceMusicOrder);
				}

				// Swaps the orders of boxes 5 and 9, putting the click-custom option where shutter
				// 1 stood; if both device checks hold, this swap follows the rotation above.
				if (BluetoothHelper.isClickDevice(context, address)) {
					int shutter1Order = checkBoxes[5].getOrder();
					int codaClickOrder = checkBoxes[9].getOrder();

					checkBoxes[9].setOrder(shutter1Order);
					checkBoxes[5].setOrder(codaClickOrder);
				}
			}
		}
	}

	/**
	 * Picks the description from HID mode, Coda device and Korean locale; outside HID mode only a
	 * Coda device with Korean gets the voice-dial text.
	 */
	private void updateDescription() {
		if (description != null) {
			if (BluetoothHelper.isHidMode(context)) {
				if (BluetoothHelper.isCodaDevice(context, address)) {
					if (AppUtils.isKorean(context)) {
						description
								.setSummary(R.string.settings_function_description_music_control_with_coda_wheel_in_hid_mode_ko);
					} else {
						description
								.setSummary(R.string.settings_function_description_music_control_with_coda_wheel_in_hid_mode);
					}
				} else {
					description
							.setSummary(R.string.settings_function_description_music_control_with_coda_click_in_hid_mode);
				}
			} else {
				if (BluetoothHelper.isCodaDevice(context, address)) {
					if (AppUtils.isKorean(context)) {
						description
								.setSummary(R.string.settings_function_description_voice_dial_and_music_control);
					} else {
						description
								.setSummary(R.string.settings_function_description_music_control);
					}
				} else {
					description
							.setSummary(R.string.settings_function_description_music_control);
				}
			}
		}
	}

	/**
	 * Uses the compatible app's label as both the checked and unchecked summary, so the summary is
	 * empty when no app is found.
	 */
	private void updateCompatibleSummary() {
		if (checkBoxes[7] != null) {
			String label = getCompatibleAppLabel();
			checkBoxes[7].setSummaryOn(label);
			checkBoxes[7].setSummaryOff(label);
		}
	}

	/**
	 * Reads the package name stored under the address plus _COMPATIBLE_APP and lists the broadcast
	 * receivers for the kr.co.brilarex.android.button.DEVICE action. It returns the application
	 * label of the first receiver in that package. No matching receiver, or any exception, gives
	 * the empty string; the exception is only printed.
	 */
	private String getCompatibleAppLabel() {
		String compatible = "";
		try {
			String targetPackage = SettingsStore.getString(context, address
					+ "_COMPATIBLE_APP");
			Intent intent = new Intent(
					"kr.co.brilarex.android.button.DEVICE");
			List<ResolveInfo> receivers = packageManager
					.queryBroadcastReceivers(intent, 0);
			int size = receivers.size();
			if (size > 0) {
				for (int i = 0; i < size; ++i) {
					ResolveInfo resolver = receivers.get(i);
					String pn = resolver.activityInfo.packageName;
					if (pn.equals(targetPackage)) {
						compatible = packageManager.getApplicationLabel(
								resolver.activityInfo.applicationInfo)
								.toString();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return compatible;
	}

	/**
	 * Sets the title and both summaries of boxes 9 and 10 from HID mode and, for box 10, the
	 * Korean locale; since onResume calls it, the texts follow the mode at each return.
	 */
	private void updateCheckboxTexts() {
		if (checkBoxes[9] != null) {
			String title, summary;
			if (BluetoothHelper.isHidMode(context)) {
				title = getString(R.string.settings_checkbox_title_coda_click_custom_hid);
				summary = getString(R.string.settings_checkbox_summary_coda_click_custom_hid);
			} else {
				title = getString(R.string.settings_checkbox_title_coda_click_custom);
				summary = getString(R.string.settings_checkbox_summary_coda_click_custom);
			}
			checkBoxes[9].setTitle(title);
			checkBoxes[9].setSummaryOn(summary);
			checkBoxes[9].setSummaryOff(summary);
		}

		if (checkBoxes[10] != null) {
			String title, summary;
			if (BluetoothHelper.isHidMode(context)) {
				if (AppUtils.isKorean(context)) {
					title = getString(R.string.settings_checkbox_title_coda_wheel_custom_ko_hid);
					summary = getString(R.string.settings_checkbox_summary_coda_wheel_custom_ko_hid);
				} else {
					title = getString(R.string.settings_checkbox_title_coda_wheel_custom_hid);
					summary = getString(R.string.settings_checkbox_summary_coda_wheel_custom_hid);
				}
			} else {
				if (AppUtils.isKorean(context)) {
					title = getString(R.string.settings_checkbox_title_coda_wheel_custom_ko);
					summary = getString(R.string.settings_checkbox_summary_coda_wheel_custom_ko);
				} else {
					title = getString(R.string.settings_checkbox_title_coda_wheel_custom);
					summary = getString(R.string.settings_checkbox_summary_coda_wheel_custom);
				}
			}
			checkBoxes[10].setTitle(title);
			checkBoxes[10].setSummaryOn(summary);
			checkBoxes[10].setSummaryOff(summary);
		}
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task, finishing any activities
	 * above it, and delivers the new intent through onNewIntent instead of creating another.
	 */
	final void openCompatibleApps() {
		Intent intent = new Intent(context, CompatibleAppActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_device_name", deviceName);
		intent.putExtra("extra_address", address);

		startActivity(intent);
	}

	final void openCustom() {
		Intent intent = new Intent(context, CustomActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_device_name", deviceName);
		intent.putExtra("extra_address", address);

		startActivity(intent);
	}

	/**
	 * Also passes the firmware revision and raw config bytes; a reused SettingsActivity rereads
	 * the address and revision in its onNewIntent.
	 */
	private void openSettings() {
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_device_name", deviceName);
		intent.putExtra("extra_address", address);
		intent.putExtra("extra_firmware_revision", deviceInfo.getVersionName());
		intent.putExtra("extra_device_config_byte_array", configBytes);

		startActivity(intent);
	}

	/**
	 * When deviceInfo reports a debug build, only a toast is shown. Otherwise, on KitKat or later,
	 * firmware below 2 shows the recall guide to Korean users while GUIDE_FOR_RECALL is unset;
	 * this method never sets it itself. Newer firmware outside HID mode shows the HID guide once,
	 * because GUIDE_FOR_HID_MODE is set before the dialog opens. Earlier Android versions get no
	 * guide.
	 */
	public void showStartupGuides() {
		if (deviceInfo.isDebugBuild()) {
			AppUtils.showToast(context,
					getString(R.string.warning_about_ios_version));
		} else {
			if (AppUtils.isKitKatOrLater()) {
				if (deviceInfo.isVersionBelow2()) {
					if (AppUtils.isKorean(context)
							&& !SettingsStore.getBoolean(context,
									"GUIDE_FOR_RECALL")) {
						showGuideDialog(context,
								getString(R.string.guide_for_recall_title),
								getString(R.string.guide_for_recall), true);
					}
				} else {
					if (!BluetoothHelper.isHidMode(context)
							&& !SettingsStore.getBoolean(context,
									"GUIDE_FOR_HID_MODE")) {
						SettingsStore.putBoolean(context,
								"GUIDE_FOR_HID_MODE", true);
						showOkGuide(context,
								getString(R.string.guide_for_hid_mode_title),
								getString(R.string.guide_for_hid_mode), false);
					}
				}
			}
		}
	}

	/**
	 * With setState true, option 8 also becomes the only checked box; onResume passes false, so
	 * returning here never changes which box is checked.
	 */
	public void refreshCustomSummary(boolean setState) {
		if (checkBoxes[8] != null) {
			String label = CustomActivity.buildSummary(context, address);
			checkBoxes[8].setSummaryOn(label);
			checkBoxes[8].setSummaryOff(label);

			if (setState) {
				setCheckedOption(8);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Returns the current intent as the result, which after onNewIntent is the latest one
		// delivered.
		setResult(RESULT_OK, getIntent());
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences must be loaded before bindPreferences looks them up, and context set before
		// any helper queries BluetoothHelper or SettingsStore.
		addPreferencesFromResource(R.xml.function);
		context = this;
		((App) getApplication()).setCurrentActivity(this);
		packageManager = getPackageManager();
		mainActivity = ((App) getApplication()).getMainActivity();

		Intent intent = getIntent();
		deviceName = intent.getStringExtra("extra_device_name");
		address = intent.getStringExtra("extra_address");
		String lastVersion = intent.getStringExtra("extra_firmware_revision");
		deviceInfo = new Version(lastVersion);
		// Missing extras give mode -1 and zero keys, so computeMode returns -1 and every box
		// starts unchecked.
		int mode = intent.getIntExtra("extra_device_mode", -1);
		int click = intent.getIntExtra("extra_device_click_key", 0);
		int doubleClick = intent.getIntExtra("extra_device_double_click_key", 0);
		int tripleClick = intent.getIntExtra("extra_device_triple_click_key", 0);
		int longClick = intent.getIntExtra("extra_device_long_click_key", 0);
		configBytes = intent.getByteArrayExtra("extra_device_config_byte_array");

		bindPreferences();
		bindListeners();
		// Visibility is settled once here, while texts and summaries wait for onResume, which
		// follows onCreate.
		updateVisibility();

		if (deviceName != null) {
			setTitle(deviceName);
		} else {
			setTitle("");
		}

		setCheckedOption(computeMode(context, address, mode, click, doubleClick, tripleClick, longClick));

		// A config that reports disabled is written back through writeButtonSettings with Boolean
		// true as its only non-null setting and a CustomSettingsCallback for the outcome; the else
		// branch's normalizing, overlay and guide steps are then not run here.
		if (configBytes != null && !ButtonSettings.fromBytes(configBytes).isEnabled()) {
			mainActivity.writeButtonSettings(context, address,
					new CustomSettingsCallback(this), null, null, null,
					Boolean.valueOf(true), null);
		} else {
			CustomActivity.normalizePreferences(context, address);
			ProgressOverlayDialog.setVisible(null, false, null, true);
			showStartupGuides();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.function_menu, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the stored intent changes; fields read in onCreate keep the earlier device, so the
		// new intent matters only to later getIntent calls such as in onBackPressed.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.finish:
			finish();
			result = true;
			break;
		case R.id.settings:
			openSettings();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateDescription();
		updateCheckboxTexts();
		updateCompatibleSummary();
		refreshCustomSummary(false);
	}

}
