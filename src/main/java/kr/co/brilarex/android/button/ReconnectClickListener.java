package kr.co.brilarex.android.button;

import android.view.View;

class ReconnectClickListener implements View.OnClickListener {
	final MainActivity activity;

	ReconnectClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only opens the mode dialog; the choice is handled there.
		this.activity.showAppModeDialog();
	}
}
