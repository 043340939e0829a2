package kr.co.brilarex.android.button;

import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.ble.callback.PacketListener;

class DeviceResultListener implements PacketListener {
    final MainActivity activity;

    private final String address;

    private final String name;

    DeviceResultListener(MainActivity activity, String name, String address){
        this.activity=activity;
        this.address=address;
        this.name=name;
    }

    /**
     * Hands the packet's mode and four values to openFunctionActivity, together with the name and
     * address captured at construction.
     */
    @Override
    public void onPacket(DevicePacket devicePacket) {
        activity.openFunctionActivity(name, address, devicePacket.getMode(), devicePacket.getValueOne(), devicePacket.getValueTwo(), devicePacket.getValueThree(), devicePacket.getValueFour());
    }


}
