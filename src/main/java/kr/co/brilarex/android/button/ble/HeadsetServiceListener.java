/*
 * Keeps the service's headset field in step with the HEADSET profile proxy. The proxy is stored
 * when it connects and set to null when it disconnects; other profiles are ignored.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
    final BleService service;

    HeadsetServiceListener(BleService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            service.headset = (BluetoothHeadset) proxy;
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            service.headset = null;
        }
    }
}
