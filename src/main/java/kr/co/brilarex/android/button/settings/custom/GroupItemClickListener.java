/*
 * Tapping an alarm row asks the CustomGroupAlarmActivity to confirm removing that alarm. The item
 * is looked up by position in the activity's static alarm adapter.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;
import android.widget.AdapterView;

class GroupItemClickListener implements AdapterView.OnItemClickListener {
	final CustomGroupAlarmActivity activity;

	GroupItemClickListener(CustomGroupAlarmActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		this.activity.confirmRemoveAlarm(CustomGroupAlarmActivity.alarmAdapter.getItemAt(position));
	}
}
