package kr.co.brilarex.android.button.ble;

import java.util.TimerTask;

/**
 * Timer task that clears the shared receiver flag when it fires, then cancels its timer.
 */
class ReceiverFlagResetTask extends TimerTask {

	@Override
	public void run() {
		BleServiceReceiver.receiverEnabled = false;
		BleServiceReceiver.timer.cancel();
	}
};
