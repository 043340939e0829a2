/*
 * Runs on the UI thread after Bluetooth turns off and tells the scanner's activity to show
 * Bluetooth as disabled, if an activity is attached.
 */
package kr.co.brilarex.android.button.ble;

class BluetoothOffRunnable implements Runnable {
    final BluetoothStateHandler handler;

    BluetoothOffRunnable(BluetoothStateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.scanner.activity != null)
            handler.scanner.activity.updateBluetoothState(false);
    }
}
