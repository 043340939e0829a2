/*
 * Runnable that passes false to ProgressOverlayDialog.setVisible, then shows a toast asking to
 * check the button's status, using the task's activity.
 */
package kr.co.brilarex.android.button;

class StatusUpdater implements Runnable {
    final StatusTimeoutTask task;

    StatusUpdater(StatusTimeoutTask task){
        this.task=task;
    }

    @Override
    public void run() {
        ProgressOverlayDialog.setVisible(null, false, null, true);
        AppUtils.showToast(task.activity.context,
                task.activity.getString(R.string.check_coda_button_status));
    }

}
