package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class AddGroupClickListener implements View.OnClickListener {
	final CustomActivity activity;

	AddGroupClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	/**
	 * Removes this group's saved alarm, then clears the group label by passing null.
	 */
	public void onClick(View view) {
		CustomGroupAlarmActivity.GroupAlarm alarm = CustomGroupAlarmActivity.loadAlarm(this.activity.context, this.activity.address, this.activity.groupIndex);
		CustomGroupAlarmActivity.removeGroupAlarm(this.activity.context, this.activity.address, alarm);
		CustomActivity.setGroupLabel(this.activity, null);
	}
}
