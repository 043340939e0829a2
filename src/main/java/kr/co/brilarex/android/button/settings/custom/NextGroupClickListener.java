/*
 * Click listener that calls switchGroup(true) on the CustomActivity it was built with, once per
 * tap, and keeps no state of its own.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class NextGroupClickListener implements View.OnClickListener {
	final CustomActivity activity;

	NextGroupClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Shows the next group. PreviousGroupClickListener shows the previous one.
		this.activity.switchGroup(true);
	}
}
