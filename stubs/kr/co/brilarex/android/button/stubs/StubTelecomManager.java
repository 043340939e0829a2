package kr.co.brilarex.android.button.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Stand-in for the phone's call service behind TelecomManager (a shadow, used with
 * {@code @Config(shadows = StubTelecomManager.class)}): Robolectric's own shadow neither answers
 * nor ends a call. Here acceptRingingCall takes a ringing call off-hook and endCall ends a ringing
 * or off-hook call; each change moves TelephonyManager's call state, which its listeners hear,
 * and is broadcast as ACTION_PHONE_STATE_CHANGED, as the system does.
 */
@Implements(TelecomManager.class)
public class StubTelecomManager extends ShadowTelecomManager {

	@Implementation
	@Override
	protected void acceptRingingCall() {
		if (callState() == TelephonyManager.CALL_STATE_RINGING) {
			changeCallState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		}
	}

	@Implementation
	@Override
	public boolean endCall() {
		if (callState() == TelephonyManager.CALL_STATE_IDLE) {
			return false;
		}
		changeCallState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		return true;
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static int callState() {
		return telephony().getCallState();
	}

	private static void changeCallState(int state, String extraState) {
		shadowOf(telephony()).setCallState(state);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extraState));
	}
}
