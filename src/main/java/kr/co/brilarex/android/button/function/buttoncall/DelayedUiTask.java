package kr.co.brilarex.android.button.function.buttoncall;

import java.util.TimerTask;

/**
 * Timer task that posts {@link CallLaunchRunnable} to the UI thread.
 */
class DelayedUiTask extends TimerTask {
    final ButtonCallLaunchActivity activity;

    DelayedUiTask(ButtonCallLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Timer callbacks run off the UI thread, so the UI work is posted back to it.
        activity.runOnUiThread(new CallLaunchRunnable(this));
    }
}
