/*
 * When the discovery timeout expires, calls the connection's current callback on the timer thread,
 * if one is set.
 */
package kr.co.brilarex.android.button.ble;

import java.util.TimerTask;

class DiscoverTimeoutTask extends TimerTask {
    final BleConnection connection;

    DiscoverTimeoutTask(BleConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (this.connection.callback != null)
            this.connection.callback.onComplete();
    }
}
