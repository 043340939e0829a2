/*
 * Starts an LE scan on a timer thread. It first cancels classic discovery and any LE scan running
 * with the same callback, then scans for the scanner's service UUIDs. On success it clears the
 * auto-connect address and arms a stop after 30000 ms; on failure it posts ScanErrorRunnable. If
 * the adapter is disabled, the enable dialog is shown instead.
 */
package kr.co.brilarex.android.button.ble;

import java.util.TimerTask;

import kr.co.brilarex.android.button.App;

class ScanTimerTask extends TimerTask {
    final BleScanner scanner;

    ScanTimerTask(BleScanner scanner) {
        super();
        this.scanner = scanner;
    }

    @Override
    public void run() {
        if (scanner.adapter.isEnabled()) {
            scanner.adapter.cancelDiscovery();
            // Stopping first means the restart does not collide with a scan already running under
            // this callback.
            scanner.adapter.stopLeScan(scanner.scanCallback);
            boolean success = scanner.adapter.startLeScan(scanner.serviceUuids, scanner.scanCallback);
            if (success) {
                // remove current connecting device address
                ((App)scanner.context.getApplicationContext()).getAutoConnectManager().removeAddress(null, false);
                BleScanner.setScanTimeout(scanner, 30000);
                BleLog.logDebug("[BleScan] scan(): success");
            } else {
                if (scanner.activity != null)
                    scanner.activity.runOnUiThread(
                            new ScanErrorRunnable(this));
            }
        } else {
            scanner.showBluetoothDialog();
        }
    }
}
