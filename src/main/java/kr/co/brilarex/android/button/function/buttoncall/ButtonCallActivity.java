/*
 * Settings screen for the button call feature, built from a preference XML and kept in step with
 * the stored flags. onCreate loads the preferences, binds the fields, sends a startService intent
 * naming VoiceCallController and attaches change listeners. onResume then works out again which
 * options are enabled or shown, so bindPreferences() must have run first. When direct calling is
 * off, the speakerphone and navigation checkboxes are unchecked and disabled. The navigation
 * option is removed when AppUtils.isKorean is false, and is unchecked with an install prompt when
 * a navigation package is present but the helper package is not.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.co.brilarex.android.button.R;

public class ButtonCallActivity extends PreferenceActivity {

	Context context;
	private PreferenceCategory category = null;
	private CheckBoxPreference callDirectlyPref = null;
	private CheckBoxPreference speakerphonePref = null;
	private CheckBoxPreference navigationPref = null;

	AlertDialog dialog = null;
	
	private void bindPreferences() {
		context = this;
		category = (PreferenceCategory) this.findPreference("key_button_call_category_settings");
		callDirectlyPref = (CheckBoxPreference) this.findPreference("key_button_call_checkbox_call_directly");
		speakerphonePref = (CheckBoxPreference) this.findPreference("key_button_call_checkbox_speakerphone");
		navigationPref = (CheckBoxPreference) this.findPreference("key_button_call_checkbox_foreground_navigation_app");
	}

	/**
	 * Registers a default for each of the eight button call flags that are read elsewhere through
	 * SettingsPrefs.getBoolean. It is also called from the VoiceCallController constructor, so the
	 * defaults are set even if this screen has never been opened.
	 */
	public static void applyDefaults(Context context) {
		SettingsPrefs.setDefaultBoolean(context, "key_button_call_checkbox_max_search_results", false);
		SettingsPrefs.setDefaultBoolean(context, "key_button_call_checkbox_voice_notification", true);
		SettingsPrefs.setDefaultBoolean(context, "key_button_call_checkbox_call_delay_time", false);
		SettingsPrefs.setDefaultBoolean(context, "key_button_call_checkbox_call_directly", true);
		SettingsPrefs.setDefaultBoolean(context, "key_button_call_checkbox_speakerphone", true);
		SettingsPrefs.setDefaultBoolean(context, "key_button_call_checkbox_foreground_navigation_app", false);
		SettingsPrefs.setDefaultBoolean(context, "key_button_call_checkbox_pause_music_before_voice_recognition", true);
		SettingsPrefs.setDefaultBoolean(context, "key_button_call_checkbox_show_speech_recognition_results", false);
	}

	/**
	 * Builds the install prompt from R.layout.dialog_install. The cancel button gets a dismiss
	 * listener and OK gets a market link listener for packageName, and both listeners receive this
	 * activity. The created dialog is kept in the package-visible dialog field.
	 */
	private void showInstallDialog(String title, String message, String packageName) {
		LayoutInflater inflater = this.getLayoutInflater();
		@SuppressLint("InflateParams")
		View view = inflater.inflate(R.layout.dialog_install, null);
		
		TextView description = view.findViewById(R.id.textview_message);
		Button buttonCancel = view.findViewById(R.id.button_cancel);
		Button buttonOK = view.findViewById(R.id.button_ok);
		
		description.setText(message);
		
		buttonCancel.setOnClickListener(new DismissDialogListener(this));
		buttonOK.setOnClickListener(new MarketLinkClickListener(this, packageName));

		// Uses context, which is set in bindPreferences(), so this must not run before onCreate
		// has bound the preferences.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Returns false, after showing the install prompt, only when the option is requested, one of
	 * the first two navigation packages is installed and kr.co.brilarex.android.tmap is not; otherwise
	 * true.
	 */
	boolean isNavigationAvailable(boolean requested) {
		// Example: requested is true, only the second navigation package is installed and the
		// helper is absent. The OR and the negation are both true, so the prompt shows and false
		// is returned. When requested is false, short-circuiting skips all three install checks.
		if (requested && 
		    (AppUtils.isAppInstalled(context, "com.skt.skaf.l001mtm091") || 
		    	AppUtils.isAppInstalled(context, "com.skt.skaf.l001mtm092")) && 
			!AppUtils.isAppInstalled(context, "kr.co.brilarex.android.tmap")) {
			showInstallDialog(getString(R.string.install), getString(R.string.install_tmap_control), "kr.co.brilarex.android.tmap");
			return false;
		}
		return true;
	}

	private void setPreferenceListeners() {
		// "직접 전화 걸기" 체크 박스 체크 여부에 따라 "스피커폰" 체크 박스 활성화 및 비활성화
		callDirectlyPref.setOnPreferenceChangeListener(new CallDirectlyChangeListener(this));
		navigationPref.setOnPreferenceChangeListener(new PreferenceChangeHandler(this));
	}
	
	/**
	 * Called from CallDirectlyChangeListener with the new checkbox value and from
	 * refreshPreferences() with the stored one. Disabling also unchecks both dependents, so
	 * neither can stay on while direct calling is off. Enabling only makes them selectable again
	 * and leaves them unchecked.
	 */
	final void setDependentPrefsEnabled(boolean enabled) {
		if (enabled) {
			speakerphonePref.setEnabled(true);
			navigationPref.setEnabled(true);
		}
		else {
			speakerphonePref.setChecked(false);
			speakerphonePref.setEnabled(false);
			navigationPref.setChecked(false);
			navigationPref.setEnabled(false);
		}
	}

	/**
	 * Runs on every resume, so the dependents match the stored direct-call flag. The locale branch
	 * runs after that, and it may uncheck the navigation box again.
	 */
	private void refreshPreferences() {
		setDependentPrefsEnabled(SettingsPrefs.getBoolean(context, "key_button_call_checkbox_call_directly"));
		if (kr.co.brilarex.android.button.AppUtils.isKorean(context)) {
			boolean checked = SettingsPrefs.getBoolean(context, "key_button_call_checkbox_foreground_navigation_app");
			if (!isNavigationAvailable(checked)) {
				// Adds the navigation checkbox back if an earlier non-Korean pass removed it from
				// the category, before unchecking it.
				if (category.findPreference("key_button_call_checkbox_foreground_navigation_app") == null) {
					category.addPreference(navigationPref);
				}
				navigationPref.setChecked(false);
			}
		}
		else {
			navigationPref.setChecked(false);
			// The check avoids removing a preference that is already gone. navigationPref still
			// holds the object, so a later Korean pass can add it back.
			if (category.findPreference("key_button_call_checkbox_foreground_navigation_app") != null) {
				category.removePreference(navigationPref);
			}
		}
	}
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.button_call_settings);
		bindPreferences();
		// Nothing to do with the result. Just start the service.
		Intent intent = new Intent(context, VoiceCallController.class);
		this.startService(intent);
		// Listeners are attached only after bindPreferences(), because they use the preference
		// fields that it fills.
		setPreferenceListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPreferences();
	}
	
}
