/*
 * On each click, passes the activity's context and address to mainActivity.writeButtonSettings
 * with a new FactoryResetCompletionCallback, so repeated clicks issue repeated writes.
 */
package kr.co.brilarex.android.button.tools;

import android.view.View;

class FactoryResetClickListener implements View.OnClickListener {
	final FactoryResetActivity activity;

	FactoryResetClickListener(FactoryResetActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.mainActivity.writeButtonSettings(activity.context, activity.address,
				new FactoryResetCompletionCallback(this), false, true, null, null, null);
	}
}
