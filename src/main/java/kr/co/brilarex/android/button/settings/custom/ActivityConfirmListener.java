/*
 * Dialog click handler that removes one group alarm through the activity's static helper and then
 * closes the dialog, whichever button it is bound to.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.DialogInterface;

class ActivityConfirmListener implements DialogInterface.OnClickListener {

	final CustomGroupAlarmActivity activity;
	private final AlarmItem item;

	ActivityConfirmListener(CustomGroupAlarmActivity activity, AlarmItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		CustomGroupAlarmActivity.removeGroupAlarm(activity.context, activity.address, item);
		dialogInterface.dismiss();
	}
}
