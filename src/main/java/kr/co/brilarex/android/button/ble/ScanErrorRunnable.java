/*
 * Runs on the UI thread when starting an LE scan fails, and passes the localized message for error
 * 3 to the scanner's listener, if there is one.
 */
package kr.co.brilarex.android.button.ble;

class ScanErrorRunnable implements Runnable {
    final ScanTimerTask task;

    ScanErrorRunnable(ScanTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.scanner.listener != null) {
            BleLog.logDebug("[BleScan] onError(): 3");
            task.scanner.listener.onScanError(
                    BleErrorMessages.getErrorMessage(task.scanner.context, 3));
        }
    }
}
