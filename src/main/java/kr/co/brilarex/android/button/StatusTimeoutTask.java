/*
 * Timer task for the main activity's status timeout: when it fires, it hands a StatusUpdater to
 * the UI thread to do the update.
 */
package kr.co.brilarex.android.button;

import java.util.TimerTask;

class StatusTimeoutTask extends TimerTask {
    final MainActivity activity;


    StatusTimeoutTask(MainActivity activity){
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
