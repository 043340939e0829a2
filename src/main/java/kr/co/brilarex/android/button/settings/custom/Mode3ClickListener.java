package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class Mode3ClickListener implements View.OnClickListener {
	final CustomActivity activity;

	Mode3ClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Selects mode 3. It passes false, while a saved selection passes true.
		this.activity.selectButton(3, false);
	}
}
