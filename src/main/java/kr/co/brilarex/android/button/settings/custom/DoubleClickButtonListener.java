/*
 * Click listener that passes each tap on to the CustomActivity it was built with, as an unsaved
 * selection of mode 1.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class DoubleClickButtonListener implements View.OnClickListener {
	final CustomActivity activity;

	DoubleClickButtonListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Selects mode 1. It passes false, while a saved selection passes true.
		this.activity.selectButton(1, false);
	}
}
