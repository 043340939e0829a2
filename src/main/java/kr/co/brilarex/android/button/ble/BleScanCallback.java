/*
 * Receives LE scan results and reports each newly seen supported device once, on the UI thread, to
 * the scanner's listener. Devices that are still bonding are only logged. Any other device is
 * recorded in the scanner's devices map by address, so repeated advertisements are ignored, and is
 * then handed over in a ScanFoundRunnable.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import kr.co.brilarex.android.button.BluetoothHelper;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    final BleScanner scanner;

    BleScanCallback(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onLeScan(BluetoothDevice scanDevice, int rssi, byte[] scanRecord) {
        if (scanDevice != null) {
            String name = scanDevice.getName();
            String address = scanDevice.getAddress();
            int state = scanDevice.getBondState();
            if (state == BluetoothDevice.BOND_BONDING) {
                BleLog.logDebug("[BleScan] BONDING: [name]" + name + ", [address]" + address + ", [rssi]" + rssi);
            } else {
                if (!scanner.devices.containsKey(address)
                        && BluetoothHelper.isSupportedDeviceName(name)) {
                    // The value is null because only the key serves as a seen-set. The address is
                    // recorded even when no activity is attached, so that device is not reported
                    // again while it stays in the map.
                    scanner.devices.put(address, null);
                    if (scanner.activity != null)
                        scanner.activity.runOnUiThread(new ScanFoundRunnable(this, name, address, scanDevice));
                }
            }
        }
    }
}
