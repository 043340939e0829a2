/*
 * Timer task that, when it fires on the timer thread, asks the service to report that connecting
 * took too long.
 */
package kr.co.brilarex.android.button.ble;

import java.util.TimerTask;

class ServiceTimerTask extends TimerTask {
    final BleService service;

    ServiceTimerTask(BleService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        service.notifyConnectingTimeout();
    }
}
