package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class GroupAlarmClickListener implements View.OnClickListener {
	final CustomActivity activity;

	GroupAlarmClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Opens the time dialog. On save, the label is reloaded from storage.
		CustomGroupAlarmActivity.showAddTimeDialog(this.activity.context, this.activity.address, this.activity.currentGroup, new GroupAlarmCallback(this));
	}
}
