/*
 * Reacts to adapter on and off events on behalf of the scanner. When the adapter turns on, it
 * hides the progress overlay. When it turns off, it posts a BluetoothOffRunnable to the activity's
 * UI thread. Exceptions are printed and swallowed.
 */
package kr.co.brilarex.android.button.ble;

import kr.co.brilarex.android.button.ProgressOverlayDialog;
import kr.co.brilarex.android.button.ble.callback.ConnectionListener;

class BluetoothStateHandler implements ConnectionListener {
    final BleScanner scanner;

    BluetoothStateHandler(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onBluetoothTurnedOn() {
        try {
            BleLog.logDebug("[BleScan] onBluetoothTurnedOn()");

            // Hides the overlay that EnableBluetoothListener shows just before it asks the adapter
            // to enable.
            ProgressOverlayDialog.setVisible(scanner.context, false, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBluetoothTurnedOff() {
        try {
            BleLog.logDebug("[BleScan] onBluetoothTurnedOff()");

            if (scanner.activity != null)
                scanner.activity.runOnUiThread(
                        new BluetoothOffRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
