package kr.co.brilarex.android.button.stubs;

import android.provider.CallLog.Calls;

/**
 * Stand-in for the phone's call log provider (authority call_log), which this host lacks: the
 * calls a run inserts at Calls.CONTENT_URI (cached name, number and date).
 */
public class StubCallLogProvider extends StubTableProvider {
	public StubCallLogProvider() {
		super("calls", Calls.CACHED_NAME + " TEXT, " + Calls.NUMBER + " TEXT, " + Calls.DATE + " INTEGER",
				Calls.CONTENT_ITEM_TYPE);
	}
}
