package kr.co.brilarex.android.button.function.buttoncall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import kr.co.brilarex.android.button.App;

/**
 * Handles what 1: ends the selection session, closes the picker, then dials the number.
 */
class SpeechMessageHandler implements Handler.Callback {
	final VoiceCallController controller;

	SpeechMessageHandler(VoiceCallController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg != null) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 1:
				if (bundle != null) {
					String contactNumber = bundle.getString("BUNDLE_KEY_STRING_DATA");
					// A missing or empty number consumes the message without dialing.
					if (contactNumber != null && contactNumber.length() > 0) {
						
						// Airplane Mode 사운드 플레이					
						controller.notifier.playAirplaneSound(0);

						// Reset the contact manager to the beginning state
						controller.resetContactState();
						
						// Finish original call place selection window
						App app = (App) controller.context.getApplicationContext();
						final ButtonCallLaunchActivity activity = app.getButtonCallLaunchActivity();
						if (activity != null) {
							activity.finishSilently();
							// Wait briefly after closing the selection window
							try {
								// Waits 750 ms only when a picker was open, blocking the handler's
								// thread.
								Thread.sleep(750);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Start a new call
						boolean directDial = SettingsPrefs.getBoolean(controller.context, "key_button_call_checkbox_call_directly");
						// First, if direct dial is enabled, remember the running navigation app
						if (directDial) controller.refreshNavigationApp();
						// Second, dial the selected number, and update the speakerphone request if it succeeded
						if (CallUtils.callNumber(controller.context, contactNumber, directDial)) controller.refreshSpeakerState();
					}
				}
				// Returns true for what 1 even when nothing was dialed; any other code returns
				// false.
				return true;
			}
		}
		return false;
	}
}
