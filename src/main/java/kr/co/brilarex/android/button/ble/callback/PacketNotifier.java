/*
 * Callback notified with a DevicePacket; MainActivity.modeCallback receives packets through it.
 */
package kr.co.brilarex.android.button.ble.callback;

import kr.co.brilarex.android.button.ble.DevicePacket;

public interface PacketNotifier {
    void onPacketNotify(DevicePacket devicePacket);
}
