/*
 * Opens a fixed web page when the view is clicked, by passing the address to AppUtils.openUrl,
 * which starts an ACTION_VIEW intent.
 */
package kr.co.brilarex.android.button;

import android.content.Context;
import android.view.View;

class DevSiteClickListener implements View.OnClickListener {
	final MainActivity activity;
	private final Context context;

	DevSiteClickListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		AppUtils.openUrl(context, "http://developer.example");
	}
}
