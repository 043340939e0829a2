/*
 * Click handler on the custom screen that calls selectButton for mode 0 each time its view is
 * tapped.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class ClickButtonListener implements View.OnClickListener {
	final CustomActivity activity;

	ClickButtonListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Selects mode 0. It passes false, while a saved selection passes true.
		this.activity.selectButton(0, false);
	}
}
