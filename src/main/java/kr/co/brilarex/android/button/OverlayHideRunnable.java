/*
 * Posted to the UI thread by OverlayTimeoutTask to hide the progress overlay when its timer fires;
 * it reaches the context through the task's activity.
 */
package kr.co.brilarex.android.button;

class OverlayHideRunnable implements Runnable {

    final OverlayTimeoutTask task;

    OverlayHideRunnable(OverlayTimeoutTask task){
        this.task=task;
    }

    @Override
    public void run() {
        // Only hides the progress overlay; unlike StatusUpdater, no toast follows.
        ProgressOverlayDialog.setVisible(task.activity.context, false, null, true);
    }
}
