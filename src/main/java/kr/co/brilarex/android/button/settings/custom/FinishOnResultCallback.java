/*
 * Reacts to any device packet without inspecting it. It runs the optional callback and then, if
 * requested at construction, finishes the CustomActivity; the callback runs before finish() is
 * called.
 */
package kr.co.brilarex.android.button.settings.custom;

import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.ble.callback.PacketNotifier;

class FinishOnResultCallback implements PacketNotifier {
	final CustomActivity activity;
	private final Runnable callback;
	private final boolean finishOnDone;

	FinishOnResultCallback(CustomActivity activity, Runnable callback, boolean finishOnDone) {
		this.activity = activity;
		this.callback = callback;
		this.finishOnDone = finishOnDone;
	}

	public void onPacketNotify(DevicePacket result) {
		if (this.callback != null) {
			this.callback.run();
		}
		if (this.finishOnDone) {
			this.activity.finish();
		}
	}
}
