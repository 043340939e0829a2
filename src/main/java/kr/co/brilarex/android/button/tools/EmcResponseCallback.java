/*
 * Handles each response in the request loop by showing its bytes as hex in the activity's status
 * view. It then sends the next request while emcEnabled is still set.
 */
package kr.co.brilarex.android.button.tools;

import kr.co.brilarex.android.button.ble.BleLog;
import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.ble.callback.PacketNotifier;

class EmcResponseCallback implements PacketNotifier {
	final EMCTestActivity activity;


	EmcResponseCallback(EMCTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPacketNotify(DevicePacket packet) {
		activity.showStatus(BleLog.toHexString(packet.toBytes(), false));
		// keep sending requests while the test is toggled on
		if(activity.emcEnabled) {
			activity.sendEmcRequest();
		}
	}
}
