/*
 * PacketListener that forwards each packet to MainActivity.modeCallback. The field is read when a
 * packet arrives, so whichever notifier is set at that moment receives it, not the one set when
 * this listener was built.
 */
package kr.co.brilarex.android.button;

import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.ble.callback.PacketListener;

class SettingsReadCallback implements PacketListener
{
    final MainMessageHandler handler;

    SettingsReadCallback(MainMessageHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onPacket(DevicePacket packet)
    {
        // modeCallback is static and may be unset; the packet is then dropped.
        if (MainActivity.modeCallback != null)
        {
            MainActivity.modeCallback.onPacketNotify(packet);
        }
    }
}
