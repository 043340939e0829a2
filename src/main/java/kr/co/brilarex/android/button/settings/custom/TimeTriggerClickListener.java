/*
 * Click listener for the time trigger. Each tap builds a new TimeTriggerCallback bound to this
 * listener and passes the activity's context, address and group as they are at tap time.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class TimeTriggerClickListener implements View.OnClickListener {
	final CustomActivity activity;

	TimeTriggerClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Opens the time dialog. On save, the label is reloaded from storage.
		CustomGroupAlarmActivity.showAddTimeDialog(this.activity.context, this.activity.address, this.activity.currentGroup, new TimeTriggerCallback(this));
	}
}
