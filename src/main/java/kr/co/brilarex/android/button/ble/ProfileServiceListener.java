package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothProfile;

/**
 * Keeps the HID proxy on the service as a plain BluetoothProfile and clears it when the proxy
 * disconnects.
 */
class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    final BleService service;

    ProfileServiceListener(BleService service) {
        this.service = service;
    }

    // profile 4 is the HID input device profile
    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == 4) {
            service.hidProfile = proxy;
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == 4) {
            service.hidProfile = null;
        }
    }
}
