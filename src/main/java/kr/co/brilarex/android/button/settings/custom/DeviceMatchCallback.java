/*
 * Checks the button device's reply after new click codes were written for a group. On an accepted
 * reply it stores 8 under the device name, records the group as current and logs. Unless silent,
 * it then either vibrates or speaks the group's name, and finally runs the optional callback. Any
 * other packet is ignored.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;

import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.BleLog;
import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.ble.callback.PacketNotifier;
import kr.co.brilarex.android.button.function.ButtonFunctionHandler;
import kr.co.brilarex.android.button.settings.SettingsStore;

class DeviceMatchCallback implements PacketNotifier {
	private final Context context;
	private final int groupIndex;
	private final String name;
	private final boolean silent;
	private final int click;
	private final int doubleClick;
	private final int tripleClick;
	private final int longClick;
	private final boolean useAlarm;
	private final Runnable callback;

	DeviceMatchCallback(int click, int doubleClick, int tripleClick, int longClick, Context context, String name, int groupIndex, boolean silent, boolean useAlarm, Runnable callback) {
		this.click = click;
		this.doubleClick = doubleClick;
		this.tripleClick = tripleClick;
		this.longClick = longClick;
		this.context = context;
		this.name = name;
		this.groupIndex = groupIndex;
		this.silent = silent;
		this.useAlarm = useAlarm;
		this.callback = callback;
	}

	public void onPacketNotify(DevicePacket result) {
		// Only a mode-10 packet echoing exactly the written values counts as success
		if (10 == result.getMode() && this.click == result.getValueOne() && this.doubleClick == result.getValueTwo() && this.tripleClick == result.getValueThree() && this.longClick == result.getValueFour()) {
			SettingsStore.putInt(this.context, this.name, 8);
			CustomActivity.writeCurrentGroup(this.context, this.name, this.groupIndex);
			BleLog.logDebug("[CustomActivity] [" + this.name + "] checkPref() => setDevice() => success");
			if (!this.silent) {
				if (this.useAlarm) {
					// The pattern number is one-based: group index 0 vibrates pattern 1, and index
					// 2 vibrates pattern 3.
					AppUtils.vibratePattern(this.context, this.groupIndex + 1);
				} else {
					String slotName = CustomActivity.readGroupNickName(this.context, this.name, this.groupIndex);
					// With no nickname, the localized group word plus the one-based number is
					// spoken; for example, index 1 gives the group string followed by " 2".
					if (slotName == null || slotName.length() <= 0) {
						slotName = this.context.getString(R.string.group) + " " + String.valueOf(this.groupIndex + 1);
					}
					ButtonFunctionHandler.speak(this.context, slotName);
				}
			}
			// The callback runs only after a matching packet, silent or not.
			if (this.callback != null) {
				this.callback.run();
			}
		}
	}
}
