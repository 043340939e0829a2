package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class ToggleOffClickListener implements View.OnClickListener {
	final CustomActivity activity;

	ToggleOffClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Turns the toggle off. ToggleOnClickListener turns it on.
		this.activity.switchGroup(false);
	}
}
