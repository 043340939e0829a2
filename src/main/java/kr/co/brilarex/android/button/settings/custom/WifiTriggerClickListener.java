/*
 * Click listener that opens the shared device dialog in Wi-Fi mode for the activity's current
 * group. Each tap creates a new WifiTriggerCallback tied to this listener and its activity.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class WifiTriggerClickListener implements View.OnClickListener {
	final CustomActivity activity;

	WifiTriggerClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Opens the device dialog with 2 as its fourth argument. On save, the label is reloaded.
		CustomGroupAlarmActivity.showAddDeviceDialog(this.activity.context, this.activity.address, this.activity.currentGroup, AlarmItem.WIFI_BASED, new WifiTriggerCallback(this));
	}
}
