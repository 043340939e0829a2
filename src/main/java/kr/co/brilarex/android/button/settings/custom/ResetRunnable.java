package kr.co.brilarex.android.button.settings.custom;

/**
 * Resets the activity's current group: clears its name and its group alarm, resets every function
 * slot, and selects function 0.
 */
class ResetRunnable implements Runnable {

    final CustomActivity activity;

    ResetRunnable(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CustomActivity.saveGroupName(activity.context, activity.address, activity.groupIndex, "");

        if (activity.groupNameEdit != null) {
            activity.groupNameEdit.setText("");
        }

        // The alarm is looked up using the group index as its slot, because a fixed groupId
        // becomes the slot when stored. An empty slot gives null, which makes the removal do
        // nothing.
        CustomGroupAlarmActivity.removeGroupAlarm(activity.context, activity.address, CustomGroupAlarmActivity.loadAlarm(activity.context, activity.address, activity.groupIndex));

        activity.setGroupAlarm(null);

        for (int n = 0; n < activity.functionTypes.length; n++) {
            activity.functionTypes[n] = 0;
            activity.updateFunctionView(n, activity.getFunctionView(n));

            activity.functionNames[n] = null;
            activity.functionPackages[n] = null;
            activity.functionExtras[n] = null;
        }

        if (activity.focusView != null) {
            activity.focusView.requestFocus();
        }

        activity.selectFunction(0, true);
    }
}
