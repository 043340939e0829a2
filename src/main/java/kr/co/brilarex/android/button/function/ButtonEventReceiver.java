/*
 * Filters the broadcast by address, by status range and by the option stored for that address,
 * then maps the gesture to a group slot. The function kind found for that slot goes to
 * ButtonFunctionHandler.handleButton.
 */
package kr.co.brilarex.android.button.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.ble.BleButton;
import kr.co.brilarex.android.button.settings.SettingsStore;
import kr.co.brilarex.android.button.settings.custom.CustomActivity;

/**
 * The app's own receiver of its button broadcast. For a button set to the custom option (8), a
 * click, double click, triple click or long press (status 3 to 6) runs the function that the
 * current group gives that gesture.
 */
public class ButtonEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String address = intent.getStringExtra("extra_address");
		int status = intent.getIntExtra("extra_status", 0);

		// The address is tested first, so SettingsStore is never queried with null.
		if (address != null && status >= BleButton.BUTTON_CLICKED && status <= BleButton.BUTTON_LONG_PRESSED && SettingsStore.getInt(context, address) == 8) {
			// Subtracting BUTTON_CLICKED gives the slot: a click, status 3, is slot 0, and a long
			// press, status 6, is slot 3.
			int kind = CustomActivity.readGroupFunction(context, address, status - BleButton.BUTTON_CLICKED);
			((App) context.getApplicationContext()).getButtonFunctionHandler().handleButton(address, status, kind);
		}
	}
}
