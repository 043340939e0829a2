package kr.co.brilarex.android.button;

class RefreshRunnable implements Runnable {

    final UiRefreshTimerTask2 task;

    RefreshRunnable(UiRefreshTimerTask2 task){
        this.task=task;
    }

    @Override
    public void run() {
        // Only hides the progress overlay; unlike StatusUpdater, no toast follows.
        ProgressOverlayDialog.setVisible(task.activity.context, false, null, true);
    }
}
