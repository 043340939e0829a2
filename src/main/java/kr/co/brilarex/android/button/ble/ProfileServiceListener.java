/*
 * Keeps the service's hidProfile field in step with the HID_HOST proxy. The proxy is stored on
 * connect and cleared on disconnect; other profiles are ignored.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothProfile;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    final BleService service;

    ProfileServiceListener(BleService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HID_HOST) {
            service.hidProfile = proxy;
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HID_HOST) {
            service.hidProfile = null;
        }
    }
}
