/*
 * Describes one selectable custom-button action: a numeric type, its key code, icon, titles and
 * flags. Static helpers turn a type into a key code and into a display label. Run-app labels for
 * types 101 to 103 get the chosen app's name appended, and type 2001 reads its label from
 * settings. The constructor combines these, falling back to the generated label when no title is
 * given.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.StringTokenizer;

import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.settings.SettingsStore;

public class RunAction {
	private int type = 0;
	private int keyCode = 0;
	private Bitmap icon = null;
	private String title = null;
	private String subtitle = null;
	private String extra = null;
	private boolean visible = false;
	private boolean enabled = false;

	public static int getKeyCode(int type) {
		// Types 1 to 1000 and 2001 keep -32768; the custom keys map to fixed codes, the rest to 0.
		int keyCode = -32768;
		// Examples: type 1005 gives 233, type 7 stays -32768, and type -1 or 1500 gives 0.
		if (type <= 0 || type > 1000) {
			switch (type) {
			case 1001:
				keyCode = 205;
				break;
			case 1002:
				keyCode = 181;
				break;
			case 1003:
				keyCode = 182;
				break;
			case 1004:
				keyCode = 183;
				break;
			case 1005:
				keyCode = 233;
				break;
			case 1006:
				keyCode = 234;
				break;
			case 1011:
				keyCode = 548;
				break;
			case 1012:
				keyCode = 48;
				break;
			case 1013:
				keyCode = 547;
				break;
			case 2001:
				break;
			default:
				keyCode = 0;
				break;
			}
		}
		return keyCode;
	}
	
	/**
	 * For run-app types 101, 102 and 103, appends the label of the app stored in slot 0, 1 or 2.
	 * Other types, a null label or an app with no label return the label unchanged.
	 */
	public static String decorateLabel(Context context, int type, String label) {
		String label_ = label;
		
		switch (type) {
		case 101:
			if (label_ != null) {
				String p = RunAppActions.getRunAppPackage(context, 0);
				String n = AppUtils.getAppLabel(context, p);
				if (n != null) {
					// Example: label "Run app 1" with a stored app labelled "Camera" gives "Run
					// app 1 (Camera)".
					label_ += " (" + n + ")";
				}
			}
		break;
		case 102:
			if (label_ != null) {
				String p = RunAppActions.getRunAppPackage(context, 1);
				String n = AppUtils.getAppLabel(context, p);
				if (n != null) {
					label_ += " (" + n + ")";
				}
			}
		break;
		case 103:
			if (label_ != null) {
				String p = RunAppActions.getRunAppPackage(context, 2);
				String n = AppUtils.getAppLabel(context, p);
				if (n != null) {
					label_ += " (" + n + ")";
				}
			}
		}
		
		return label_;
	}
	
	public static String getActionLabel(Context context, int type, String grKey, String prefix, int position) {
		Resources resources = context.getResources();

		// Types not listed below keep this none label.
		String label = resources.getString(R.string.custom_none);

		// Any exception is printed and the label keeps its last value; decoration still runs
		// afterward.
		try {
			switch (type) {
				case 1:
					label = resources.getString(R.string.custom_as_google_now);
				break;
				case 2:
					label = resources.getString(R.string.custom_as_default_voice_command);
				break;
				case 3:
					label = resources.getString(R.string.custom_as_current_time);
				break;
				case 4:
					label = resources.getString(R.string.custom_as_next_group_voice);
				break;
				case 5:
					label = resources.getString(R.string.custom_as_next_group_vib);
				break;
				case 11:
					label = resources.getString(R.string.custom_as_vibration_100ms);
				break;
				case 24:
					label = resources.getString(R.string.custom_as_take_a_picture_back_sound);
				break;
				case 25:
					label = resources.getString(R.string.custom_as_take_a_picture_back_vib);
				break;
				case 22:
					label = resources.getString(R.string.custom_as_take_a_picture_front_sound);
				break;
				case 23:
					label = resources.getString(R.string.custom_as_take_a_picture_front_vib);
				break;
				case 31:
					label = resources.getString(R.string.custom_as_voice_recording);
				break;
				case 32:
					label = resources.getString(R.string.custom_as_voice_recording_start);
				break;
				case 33:
					label = resources.getString(R.string.custom_as_voice_recording_stop);
				break;
				case 900:
					label = resources.getString(R.string.custom_as_media_information);
				break;
				case 901:
					label = resources.getString(R.string.custom_as_media_play_pause);
				break;
				case 902:
					label = resources.getString(R.string.custom_as_media_next);
				break;
				case 903:
					label = resources.getString(R.string.custom_as_media_previous);
				break;
				case 904:
					label = resources.getString(R.string.custom_as_media_stop);
				break;
				case 905:
					label = resources.getString(R.string.custom_as_media_volume_up);
				break;
				case 906:
					label = resources.getString(R.string.custom_as_media_volume_down);
				break;
				case 101:
					label = resources.getString(R.string.custom_as_run_app_1);
				break;
				case 102:
					label = resources.getString(R.string.custom_as_run_app_2);
				break;
				case 103:
					label = resources.getString(R.string.custom_as_run_app_3);
				break;
				case 41:
					label = resources.getString(R.string.custom_as_find_my_phone);
				break;
				case 21:
					label = resources.getString(R.string.custom_as_flash_light);
				break;
				case 51:
					label = resources.getString(R.string.custom_as_button_call_1);
				break;
				case 52:
					label = resources.getString(R.string.custom_as_button_call_2);
				break;
				case 53:
					label = resources.getString(R.string.custom_as_button_call_3);
				break;
				case 1001:
					label = resources.getString(R.string.custom_ck_media_play_pause);
				break;
				case 1002:
					label = resources.getString(R.string.custom_ck_media_next);
				break;
				case 1003:
					label = resources.getString(R.string.custom_ck_media_previous);
				break;
				case 1004:
					label = resources.getString(R.string.custom_ck_media_stop);
				break;
				case 1005:
					label = resources.getString(R.string.custom_ck_volume_up);
				break;
				case 1006:
					label = resources.getString(R.string.custom_ck_volume_down);
				break;
				case 1011:
					label = resources.getString(R.string.custom_ck_back_key);
				break;
				case 1012:
					label = resources.getString(R.string.custom_ck_power_button);
				break;
				case 1013:
					label = resources.getString(R.string.custom_ck_home_button);
				break;
	
				case 2001:
					if (grKey != null && prefix != null) {
						// Example: grKey "G1", prefix "X" and position 2 give the key
						// "G1_CUSTOMX2".
						String key = grKey + "_" + "CUSTOM" + prefix + position;
						String val = SettingsStore.getString(context, key);
						StringTokenizer tokenizer = new StringTokenizer(val, "|");
						if (tokenizer.hasMoreTokens()) {
							String text = tokenizer.nextToken();
							if (text != null && text.length() > 0) {
								// The first "|"-separated token is the label.
								label = text;
							}
						}
					}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Decoration runs outside the try, so an exception thrown here reaches the caller.
		label = RunAction.decorateLabel(context, type, label);

		return label;
	}

	public RunAction(Context context, int type, Bitmap icon, String title, String subtitle, String extra, boolean visible, boolean enabled) {
		super();

		this.type = type;
		// The key code always comes from the type and is never passed in.
		this.keyCode = RunAction.getKeyCode(type);

		this.icon = icon;
		// A given title gets extra appended after a space, so "Call" and "2" give "Call 2".
		// Without a title, the label is built with no group key, so type 2001 falls back to the
		// none text.
		if (title != null) {
			this.title = title;

			if (extra != null) {
				this.title = this.title + " " + extra;
			}
		} else {
			this.title = RunAction.getActionLabel(context, type, null, null, -1);
		}

		this.subtitle = subtitle;
		this.extra = extra;

		this.visible = visible;
		this.enabled = enabled;
	}

	public int getType() {
		return type;
	}

	/**
	 * Replaces the title outright; extra is not appended again.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getExtra() {
		return extra;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
