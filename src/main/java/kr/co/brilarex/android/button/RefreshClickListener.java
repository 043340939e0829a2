/*
 * Click handler on the main screen that calls the activity's refreshDevices on every tap.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final MainActivity activity;

	RefreshClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Rebuilds the device lists on each tap.
		this.activity.refreshDevices();
	}
}
