/*
 * Stops the LE scan on the timer thread and then, if an activity is attached, posts
 * ScanFinishedRunnable so the listener hears about it on the UI thread. The scan is stopped even
 * when no activity is attached.
 */
package kr.co.brilarex.android.button.ble;

import java.util.TimerTask;

class StopScanTask extends TimerTask {
    final BleScanner scanner;

    StopScanTask(BleScanner scanner) {
        super();
        this.scanner = scanner;
    }

    @Override
    public void run() {
        // stop scan
        scanner.adapter.stopLeScan(scanner.scanCallback);

        if (scanner.activity != null)
            scanner.activity.runOnUiThread(
                    new ScanFinishedRunnable(this));
    }
}
