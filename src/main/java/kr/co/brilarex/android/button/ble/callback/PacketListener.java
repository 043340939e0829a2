/*
 * Callback that receives one DevicePacket; SettingsReadCallback implements it.
 */
package kr.co.brilarex.android.button.ble.callback;

import kr.co.brilarex.android.button.ble.DevicePacket;

public interface PacketListener {
    void onPacket(DevicePacket devicePacket);
}
