/*
 * A long press on the version view shows the app version name as a toast, for example "v1.2.0",
 * and shows nothing when the name is null or empty.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class VersionLongClickListener implements View.OnLongClickListener {
	final MainActivity activity;

	VersionLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		String appVersion = AppUtils.getAppVersion(activity.context);
		if (appVersion != null && appVersion.length() > 0) {
			AppUtils.showToast(this.activity.context, "v" + appVersion);
		}
		return true;
	}
}
