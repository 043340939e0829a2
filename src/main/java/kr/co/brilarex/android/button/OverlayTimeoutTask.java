/*
 * Timer task that closes the main activity's progress overlay after its delay by handing an
 * OverlayHideRunnable to the UI thread.
 */
package kr.co.brilarex.android.button;

import java.util.TimerTask;

class OverlayTimeoutTask extends TimerTask {
    final MainActivity activity;


    OverlayTimeoutTask(MainActivity activity){
        this.activity=activity;
    }

    /**
     * Runs on the timer thread; the overlay is hidden on the UI thread instead.
     */
    @Override
    public void run() {
        activity.runOnUiThread(new OverlayHideRunnable(this));
    }

}
