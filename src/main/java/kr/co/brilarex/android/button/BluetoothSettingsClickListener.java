/*
 * Click handler on the main screen that hands the opening of the system Bluetooth settings to the
 * activity's bleController, passing the activity's stored context.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class BluetoothSettingsClickListener implements View.OnClickListener {
	final MainActivity activity;

	BluetoothSettingsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The system Bluetooth settings open through the activity's controller with its context.
		this.activity.bleController.openBluetoothSettings(this.activity.context);
	}
}
