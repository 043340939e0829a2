/*
 * Runnable that refreshes the main activity's UI when run; it keeps the service and activity it
 * was built with and calls only refreshUi.
 */
package kr.co.brilarex.android.button.ble;

import kr.co.brilarex.android.button.MainActivity;

class ServiceActivityTask implements Runnable {

    final BleService service;

    private final MainActivity activity;

    ServiceActivityTask(BleService service, MainActivity activity) {
        this.service = service;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshUi();
    }
}
