/*
 * Shows one button that factory-resets the device whose address comes from the launching intent.
 * context, mainActivity and address are package-visible because FactoryResetClickListener reads
 * them to send the request. Its completion callback uses context and finishes this activity.
 */
package kr.co.brilarex.android.button.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.R;

public class FactoryResetActivity extends Activity {

	Context context;
	MainActivity mainActivity;

	private String deviceName;
	String address;
	private Button resetButton;

	private void initViews() {
		resetButton = (Button) findViewById(R.id.button_factory_reset);
		resetButton.setOnClickListener(new FactoryResetClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_reset);

		this.context = this;

		// mainActivity is taken from the App object, and the click listener later sends the reset
		// request through it.
		this.mainActivity = ((App)getApplication()).getMainActivity();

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
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return the new extras, but the title and address
		// read in onCreate are not refreshed.
		setIntent(intent);
		super.onNewIntent(intent);
	}

}
