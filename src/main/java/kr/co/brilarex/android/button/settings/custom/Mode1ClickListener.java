package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class Mode1ClickListener implements View.OnClickListener {
	final CustomActivity activity;

	Mode1ClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Selects mode 1. It passes false, while a saved selection passes true.
		this.activity.selectButton(1, false);
	}
}
