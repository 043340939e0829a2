/*
 * Opens the support web page in a browser, choosing the Korean page when the default locale's
 * language is "ko" and the general page otherwise.
 */
package kr.co.brilarex.android.button;

import android.content.Context;
import android.view.View;

class SupportClickListener implements View.OnClickListener {
	final MainActivity activity;
	private final Context context;

	SupportClickListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isKorean(activity.context)) {
			AppUtils.openUrl(context, "http://support-kr.example/support");
		} else {
			AppUtils.openUrl(context, "http://support.example/support");
		}
	}
}
