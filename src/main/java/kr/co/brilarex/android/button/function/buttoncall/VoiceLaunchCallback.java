/*
 * Runs when the launch screen is ready: it pauses music if that option allows, then starts speech
 * recognition from the given activity context.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.content.Context;

class VoiceLaunchCallback implements ContextAction {
	final VoiceCallController controller;

	VoiceLaunchCallback(VoiceCallController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void perform(Context context) {
		controller.pauseMusic();
		controller.startVoiceRecognition(context);
	}
}
