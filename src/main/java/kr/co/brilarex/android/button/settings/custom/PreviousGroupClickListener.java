/*
 * Click listener that calls switchGroup(false) on the CustomActivity it was built with, once per
 * tap, and keeps no state of its own.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class PreviousGroupClickListener implements View.OnClickListener {
	final CustomActivity activity;

	PreviousGroupClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// Shows the previous group. NextGroupClickListener shows the next one.
		this.activity.switchGroup(false);
	}
}
