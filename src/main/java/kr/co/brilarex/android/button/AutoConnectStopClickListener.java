/*
 * Click handler on the main screen that calls removeAddress on the process-wide
 * AutoConnectManager. It looks the manager up through the activity's App on every click instead of
 * storing it.
 */
package kr.co.brilarex.android.button;

import android.view.View;

import kr.co.brilarex.android.button.ble.AutoConnectManager;

class AutoConnectStopClickListener implements View.OnClickListener {
	final MainActivity activity;

	AutoConnectStopClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Does nothing if App has no manager yet. Otherwise null and false are passed unchanged to
		// removeAddress.
		AutoConnectManager autoConnectManager = ((App) activity.getApplication()).getAutoConnectManager();
		if (autoConnectManager != null) {
			autoConnectManager.removeAddress(null, false);
		}
	}
}
