package kr.co.brilarex.android.button;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {
	final MainActivity activity;

	ConnectClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Connection is started through the activity's controller with its context.
		this.activity.bleController.openBluetoothSettings(this.activity.context);
	}
}
