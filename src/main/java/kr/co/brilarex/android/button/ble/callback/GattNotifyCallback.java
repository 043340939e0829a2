/*
 * Callback that receives button settings delivered through a GATT notification.
 */
package kr.co.brilarex.android.button.ble.callback;

import kr.co.brilarex.android.button.ble.ButtonSettings;

public interface GattNotifyCallback {
    void onGattNotify(ButtonSettings settings);
}
