/*
 * Click handler on the custom screen that opens the Bluetooth-based add-device dialog for the
 * current group of this button and refreshes the trigger label once the dialog saves.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class BluetoothTriggerClickListener implements View.OnClickListener {
	final CustomActivity activity;

	BluetoothTriggerClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Opens the device dialog with 1 as its fourth argument. On save, the label is reloaded.
		CustomGroupAlarmActivity.showAddDeviceDialog(this.activity.context, this.activity.address, this.activity.currentGroup, AlarmItem.BLUETOOTH_BASED, new BluetoothTriggerCallback(this));
	}
}
