/*
 * Clears the current group of a CustomActivity. It blanks the nickname, removes the group's alarm
 * and clears the trigger display. It then sets every button's function code to 0, empties its app
 * label, package and action, and finally selects button 0.
 */
package kr.co.brilarex.android.button.settings.custom;

class ResetRunnable implements Runnable {

    final CustomActivity activity;

    ResetRunnable(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CustomActivity.saveNickName(activity.context, activity.address, activity.currentGroup, "");

        if (activity.nickNameEdit != null) {
            activity.nickNameEdit.setText("");
        }

        // The slot looked up is the group number, the same slot storeTimeAlarm and
        // storeDeviceAlarm write when given a group id. An empty slot loads as null, which
        // removeGroupAlarm ignores.
        CustomGroupAlarmActivity.removeGroupAlarm(activity.context, activity.address, CustomGroupAlarmActivity.loadAlarm(activity.context, activity.address, activity.currentGroup));

        activity.showTrigger(null);

        // Each button index is reset: setting the code to 0 comes before setButtonLabel so the
        // label is drawn from the cleared code.
        for (int n = 0; n < activity.functionCodes.length; n++) {
            activity.functionCodes[n] = 0;
            activity.setButtonLabel(n, activity.getButton(n));

            activity.appLabels[n] = null;
            activity.appPackages[n] = null;
            activity.appActions[n] = null;
        }

        if (activity.groupLabel != null) {
            activity.groupLabel.requestFocus();
        }

        activity.selectButton(0, true);
    }
}
