package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class ToggleOnClickListener implements View.OnClickListener {
	final CustomActivity activity;

	ToggleOnClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Turns the toggle on. ToggleOffClickListener turns it off.
		this.activity.switchGroup(true);
	}
}
