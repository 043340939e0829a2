/*
 * SaveCallback handed to showAddTimeDialog. It reaches the CustomActivity through its
 * TimeTriggerClickListener and reads context, address and currentGroup when onSaved runs, not when
 * it is created.
 */
package kr.co.brilarex.android.button.settings.custom;

class TimeTriggerCallback implements SaveCallback {
	final TimeTriggerClickListener outer;

	TimeTriggerCallback(TimeTriggerClickListener outer) {
		this.outer = outer;
	}

	/**
	 * Reloads the alarm from storage so the label shows exactly what was saved.
	 */
	public void onSaved() {
		AlarmItem alarm = CustomGroupAlarmActivity.loadAlarm(this.outer.activity.context, this.outer.activity.address, this.outer.activity.currentGroup);
		this.outer.activity.showTrigger(alarm);
	}
}
