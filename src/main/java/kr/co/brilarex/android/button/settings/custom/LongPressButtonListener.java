/*
 * Click listener that passes each tap on to the CustomActivity it was built with, as an unsaved
 * selection of mode 3.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class LongPressButtonListener implements View.OnClickListener {
	final CustomActivity activity;

	LongPressButtonListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Selects mode 3. It passes false, while a saved selection passes true.
		this.activity.selectButton(3, false);
	}
}
