package kr.co.brilarex.android.button;

import java.util.TimerTask;

class UiRefreshTimerTask extends TimerTask {
    final MainActivity activity;


    UiRefreshTimerTask(MainActivity activity){
        this.activity=activity;
    }

    /**
     * Timer threads must not touch views, so the work is posted to the UI thread.
     */
    @Override
    public void run() {
        activity.runOnUiThread(new StatusUpdater(this));
    }

}
