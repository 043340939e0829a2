/*
 * Click handler for the Bluetooth dialog: it shows the progress overlay, asks the adapter to turn
 * on and closes the dialog. BluetoothStateHandler hides the overlay once the adapter reports on.
 */
package kr.co.brilarex.android.button.ble;

import android.view.View;

import kr.co.brilarex.android.button.ProgressOverlayDialog;

class EnableBluetoothListener implements View.OnClickListener {
    final BleScanner scanner;

    EnableBluetoothListener(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onClick(View v) {
        ProgressOverlayDialog.setVisible(scanner.activity, true, null, true);
        scanner.adapter.enable();
        scanner.dialog.dismiss();
    }
}
