/*
 * Holds the launch activity. On a screen-on broadcast it calls the activity's invokeLaunchCallback
 * with the activity's context; any other action delivered to it is ignored.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts speech recognition once the screen comes on, for a launch activity created while the
 * screen was off (its own screen check only runs when the screen is already on).
 */
class ScreenOnReceiver extends BroadcastReceiver {
	private final ButtonCallLaunchActivity activity;

	ScreenOnReceiver(ButtonCallLaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant is on the left, so a null action simply fails the check.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			activity.invokeLaunchCallback(activity.context);
		}
	}
}
