package kr.co.brilarex.android.button;

import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.ble.callback.PacketListener;

class DeviceResultListener implements PacketListener {
    final MainActivity activity;

    private final String address;

    private final String name;

    DeviceResultListener(MainActivity activity, String address, String name){
        this.activity=activity;
        this.address=address;
        this.name=name;
    }

    /**
     * Hands the packet's mode and four values to connectWithOptions, together with the address and
     * name captured at construction.
     */
    @Override
    public void onPacket(DevicePacket devicePacket) {
        activity.connectWithOptions(address, name, devicePacket.getMode(), devicePacket.getValueOne(), devicePacket.getValueTwo(), devicePacket.getValueThree(), devicePacket.getValueFour());
    }


}
