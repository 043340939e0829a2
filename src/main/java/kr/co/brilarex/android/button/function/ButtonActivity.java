/*
 * Reads the address, status and kind extras, with 0 as the default for the numbers, and hands them
 * to the shared ButtonFunctionHandler's executeFunction. It then finishes within the same
 * onCreate, so the activity never stays on screen.
 */
package kr.co.brilarex.android.button.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import kr.co.brilarex.android.button.App;

/**
 * Brings the app to the front over a dark or locked screen so that a function that starts an
 * activity can run, then closes. ButtonFunctionHandler starts it with the button's address, event
 * status and function kind.
 */
public class ButtonActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this window wake the screen and show over the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		Intent intent = getIntent();
		// A missing address extra arrives as null and is passed on without a check.
		String address = intent.getStringExtra("extra_address");
		int status = intent.getIntExtra("extra_status", 0);
		int kind = intent.getIntExtra("extra_kind", 0);

		((App) getApplication()).getButtonFunctionHandler().executeFunction(address, status, kind);

		finish();
		// Zero animations make the brief open and close invisible.
		overridePendingTransition(0, 0);
	}
}
