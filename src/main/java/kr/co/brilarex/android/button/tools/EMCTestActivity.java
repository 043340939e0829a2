/*
 * Runs a repeating request loop against one device named by the launching intent. Turning the
 * toggle on sets emcEnabled and sends a first request. Each response is shown as hex and, while
 * the flag is still set, triggers the next request. The loop runs until the toggle is turned off
 * or the activity is destroyed.
 */
package kr.co.brilarex.android.button.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.ToggleButton;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.BleLog;
import kr.co.brilarex.android.button.ble.DevicePacket;

public class EMCTestActivity extends Activity {

	private Context context;
	private MainActivity mainActivity;
	private String deviceName;
	private String address;
	private ToggleButton toggleButton;
	boolean emcEnabled = false;
	/**
	 * Starts at -1 so the first nextSequence call yields 0.
	 */
	private int sequence = -1;
	private TextView statusView;


	private void initViews() {
		toggleButton = (ToggleButton) findViewById(R.id.togglebutton_emc_test);
		statusView = (TextView) findViewById(R.id.textview_status);

		toggleButton.setOnCheckedChangeListener(new EmcToggleListener(this));
	}

	final void sendEmcRequest() {
		int s = nextSequence();
		// Before sending, the status view shows the hex of the encoded packet, built from the same
		// arguments passed to startModeOperation below.
		showStatus(BleLog.toHexString(DevicePacket.encode
				(3, s, s, s, s), false));
		mainActivity.startModeOperation(this.context, address,
				new EmcResponseCallback(this),
				false, 3, s, s, s, s);
	}

	private int nextSequence() {
		++sequence;
		// Values run from 0 to 0x7FFE: after 0x7FFE the increment reaches 0x7FFF, which wraps back
		// to 0.
		if(sequence >= 0x7FFF) {
			sequence = 0;
		}

		return sequence;
	}


	protected void showStatus(String status) {
		statusView.setText(status);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emc_test);

		this.context = this;

		this.mainActivity = ((App) getApplication()).getMainActivity();

		Intent i = getIntent();
		deviceName = i.getStringExtra("extra_device_name");
		address = i.getStringExtra("extra_address");
		if (deviceName != null) {
			setTitle(deviceName + " / " + address);
		} else {
			setTitle(address);
		}

		initViews();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag means a response that arrives later does not send another request.
		emcEnabled = false;

		super.onDestroy();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
	}

}
