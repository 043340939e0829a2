/*
 * Click handler that forwards a tap to the main activity so that it shows the app mode dialog.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class AppModeClickListener implements View.OnClickListener {
	final MainActivity activity;

	AppModeClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only opens the mode dialog; the choice is handled there.
		this.activity.showAppModeDialog();
	}
}
