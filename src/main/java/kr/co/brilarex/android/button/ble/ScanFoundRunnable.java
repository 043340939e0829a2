/*
 * Carries one found device from the scan callback thread to the UI thread and hands it to the
 * scanner's listener. The name and address are kept only for the log line; the listener receives
 * the BluetoothDevice itself. If the listener is null when this runs, the device is dropped even
 * though it is already marked as seen.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothDevice;

class ScanFoundRunnable implements Runnable {
    final BleScanCallback callback;
    private final String deviceName;
    private final String deviceAddress;
    private final BluetoothDevice device;

    ScanFoundRunnable(BleScanCallback callback, String name, String address, BluetoothDevice device) {
        this.callback = callback;
        this.deviceName = name;
        this.deviceAddress = address;
        this.device = device;
    }

    @Override
    public void run() {
        if (callback.scanner.listener != null) {
            BleLog.logDebug("[BleScan] onDeviceFound(): " + deviceName + " (" + deviceAddress + ")");
            callback.scanner.listener.onDeviceFound(device);
        }
    }
}
