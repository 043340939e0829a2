package kr.co.brilarex.android.button.function.buttoncall;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Copies the phone state into the controller and applies the speaker, volume and navigation
 * requests made when dialing.
 */
class CallStateListener extends PhoneStateListener {
	final VoiceCallController controller;

	CallStateListener(VoiceCallController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		
		// Stored before the branches, so the button handlers see the new state even if the code
		// below throws.
		controller.callState = state;
		try {
			// If there is no call in progress,
			if (controller.callState == TelephonyManager.CALL_STATE_IDLE) { 
				// turn off speakerphone
				if (controller.speakerModeActive) {
					// Only undoes speaker mode this listener turned on; the saved voice volume is
					// not restored here.
					controller.speakerModeActive = false;
					controller.audioManager.setMode(AudioManager.MODE_NORMAL);
					controller.audioManager.setSpeakerphoneOn(false);
				}
				// stop any ongoing recording
				controller.callRecorder.stopRecording();
				// stop any pending speakerphone request
				controller.speakerRequested = false;
				// stop any pending foreground navigation app participation
				controller.pendingPackage = null;
			} // If the phone is ringing,
			else if (controller.callState == TelephonyManager.CALL_STATE_RINGING) {
				// Stop any ongoing recording
				controller.callRecorder.stopRecording();
			} // If there is a call in progress,
			else if (controller.callState == TelephonyManager.CALL_STATE_OFFHOOK) { 
				// turn on speakerphone if needed
				if (controller.speakerRequested) {
					// clear the request, and sleep for a moment
					controller.speakerRequested = false;
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// turn on the speakerphone
					controller.speakerModeActive = true;
					// The volume is saved only while savedStreamVolume is -1, so a repeated
					// off-hook never saves the raised level over the original.
					controller.audioManager.setMode(AudioManager.MODE_IN_CALL);
					controller.audioManager.setSpeakerphoneOn(true);
					// save the old stream volume
					if (controller.savedStreamVolume == -1) controller.savedStreamVolume = controller.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
					// set the volume to the maximum
					int max = controller.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
					controller.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max, AudioManager.FLAG_PLAY_SOUND);
				}
				else if (controller.savedStreamVolume != -1) {
					// A call without a speaker request restores a volume left raised by an earlier
					// speaker call, since going idle does not restore it.
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// restore the configured stream volume
					controller.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, controller.savedStreamVolume, AudioManager.FLAG_PLAY_SOUND);
					controller.savedStreamVolume = -1;
				}
				// turn on foreground navigation app if needed
				if (controller.pendingPackage != null) {
					try {
						Thread.sleep(750);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The first two navigation packages get the foreground broadcast; any other
					// matched package is launched directly.
					if (controller.pendingPackage.equals("com.skt.skaf.l001mtm091") || controller.pendingPackage.equals("com.skt.skaf.l001mtm092")) {
						controller.notifyTmapForeground();
					}
					else {
						AppUtils.launchApp(controller.context, controller.pendingPackage);
					}
					// Cleared so the app is brought forward only once per call.
					controller.pendingPackage = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
