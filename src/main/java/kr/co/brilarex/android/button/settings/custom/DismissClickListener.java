/*
 * On click, closes the shared RunAppActions app dialog; it does nothing when the dialog is null or
 * already hidden.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	DismissClickListener() {
	}

	public void onClick(View view) {
		if (RunAppActions.appDialog != null && RunAppActions.appDialog.isShowing()) {
			RunAppActions.appDialog.dismiss();
		}
	}
}
