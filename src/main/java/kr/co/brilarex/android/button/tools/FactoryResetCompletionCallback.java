/*
 * Completes the reset flow, reaching the activity through the click listener that created it. When
 * the settings notification arrives, it shows the reset-completed toast and closes the activity.
 */
package kr.co.brilarex.android.button.tools;

import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.callback.GattNotifyCallback;

class FactoryResetCompletionCallback implements GattNotifyCallback {
	final FactoryResetClickListener parent;

	FactoryResetCompletionCallback(FactoryResetClickListener fc) {
		parent = fc;
	}

	@Override
	public void onGattNotify(ButtonSettings bs) {
		AppUtils.showToast(parent.activity.context, parent.activity.getString(R.string.factory_reset_completed));
		parent.activity.finish();
	}
}
