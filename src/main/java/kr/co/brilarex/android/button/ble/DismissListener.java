/*
 * Click handler that closes the scanner's dialog.
 */
package kr.co.brilarex.android.button.ble;

import android.view.View;

class DismissListener implements View.OnClickListener {
    final BleScanner scanner;

    DismissListener(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onClick(View v) {
        scanner.dialog.dismiss();
    }
}
