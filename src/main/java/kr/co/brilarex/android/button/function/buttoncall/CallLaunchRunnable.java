package kr.co.brilarex.android.button.function.buttoncall;

/**
 * Runs the launch activity's callback with its context once the timer fires.
 */
class CallLaunchRunnable implements Runnable {
    private final DelayedUiTask task;

    CallLaunchRunnable(DelayedUiTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // This runs on the UI thread, posted there by DelayedUiTask.run.
        ButtonCallLaunchActivity act = task.activity;
        act.invokeLaunchCallback(act.context);
    }
}
