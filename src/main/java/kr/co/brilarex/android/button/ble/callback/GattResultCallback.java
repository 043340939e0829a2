/*
 * Callback that receives button settings as the result of a GATT operation.
 */
package kr.co.brilarex.android.button.ble.callback;

import kr.co.brilarex.android.button.ble.ButtonSettings;

public interface GattResultCallback {
    void onGattResult(ButtonSettings settings);
}
