/*
 * BleScanner's listener for found devices, scan errors and the end of a scan.
 */
package kr.co.brilarex.android.button.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
    void onScanFinished();

    void onDeviceFound(BluetoothDevice device);

    void onScanError(String error);
}
