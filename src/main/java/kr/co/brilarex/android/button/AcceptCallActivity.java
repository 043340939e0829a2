/*
 * Answers the incoming call each time this screen comes to the front, then waits for a phone-state
 * broadcast to close it. The receiver is registered in onCreate and released in onDestroy, so it
 * listens for the whole life of the activity.
 */
package kr.co.brilarex.android.button;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

/**
 * Answers the ringing call from the foreground, shown over the lock screen, and closes through
 * AcceptCallFinishReceiver once the call state changes.
 */
public class AcceptCallActivity extends Activity {

	/**
	 * Created together with the activity, so the same instance is both registered and
	 * unregistered, and the receiver always refers to this activity.
	 */
	private AcceptCallFinishReceiver finishReceiver = new AcceptCallFinishReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// Registered here, before onResume answers the call, so the state change that answering
		// causes is not missed.
		registerReceiver(finishReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
			telecomManager.acceptRingingCall();
		} catch (Exception e) {
			// Without the permission or a ringing call no state change follows, so close now.
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistering a receiver that is not registered throws, and the catch keeps that
			// from stopping super.onDestroy.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
