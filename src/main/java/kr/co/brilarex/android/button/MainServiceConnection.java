/*
 * Tracks the binding to the BLE service for MainActivity. On connect it shares the binder through
 * App, builds a Messenger for the activity, sets the bound flag and sends message 2. On disconnect
 * it clears the binder, the Messenger and the flag.
 */
package kr.co.brilarex.android.button;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import kr.co.brilarex.android.button.ble.BleBinder;
import kr.co.brilarex.android.button.ble.BleBinderStub;

class MainServiceConnection implements ServiceConnection {
	final MainActivity activity;

	MainServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Any exception skips the remaining steps, so the bound flag stays unchanged and no
		// message is sent.
		try {
			BleBinder binder = BleBinderStub.asInterface(service);
			((App) activity.context.getApplicationContext()).setBleBinder(binder);
			activity.serviceMessenger = new Messenger(binder.getBinder());
			activity.serviceBound = true;
			activity.sendMessageToService(2, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		((App) activity.context.getApplicationContext()).setBleBinder(null);
		activity.serviceMessenger = null;
		activity.serviceBound = false;
	}
}
