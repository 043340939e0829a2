/*
 * Notify callback bound to one device address: each notification queues action item 3 for that
 * address with the app's connection manager, and the ButtonSettings argument is not read.
 */
package kr.co.brilarex.android.button;

import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.callback.GattNotifyCallback;

class DeviceActionListener implements GattNotifyCallback {
    final MainActivity activity;

    private final String address;

    DeviceActionListener(MainActivity activity, String address){
        this.activity=activity;
        this.address=address;
    }

    @Override
    public void onGattNotify(ButtonSettings buttonSettings) {
        ((App) activity.getApplication()).getConnectionManager().addActionItem(3, address, false);
    }

}
