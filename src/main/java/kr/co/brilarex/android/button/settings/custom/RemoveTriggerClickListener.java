/*
 * Click listener that deletes the alarm stored for the activity's current group and blanks its
 * trigger label, reading address and group from the activity at click time.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class RemoveTriggerClickListener implements View.OnClickListener {
	final CustomActivity activity;

	RemoveTriggerClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	/**
	 * Removes this group's saved alarm, then clears the group label by passing null.
	 */
	public void onClick(View view) {
		AlarmItem alarm = CustomGroupAlarmActivity.loadAlarm(this.activity.context, this.activity.address, this.activity.currentGroup);
		CustomGroupAlarmActivity.removeGroupAlarm(this.activity.context, this.activity.address, alarm);
		this.activity.showTrigger(null);
	}
}
