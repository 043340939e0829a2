/*
 * Posted to the UI thread by StopScanTask to tell the scanner's listener that the scan window has
 * ended. Nothing happens when no listener is set.
 */
package kr.co.brilarex.android.button.ble;

class ScanFinishedRunnable implements Runnable {
    final StopScanTask task;

    ScanFinishedRunnable(StopScanTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.scanner.listener != null) {
            BleLog.logDebug("[BleScan] onScanningFinished()");
            task.scanner.listener.onScanFinished();
        }
    }
}
