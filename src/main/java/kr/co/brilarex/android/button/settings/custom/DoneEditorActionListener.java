/*
 * Ends nickname editing when the keyboard's done action fires. It hides the soft keyboard, moves
 * the cursor to the start of the nickname field, and hands focus to the group label when that view
 * exists.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DoneEditorActionListener implements TextView.OnEditorActionListener {
	final CustomActivity activity;

	DoneEditorActionListener(CustomActivity activity) {
		this.activity = activity;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves actions other than done to default
		// handling.
		if (actionId != EditorInfo.IME_ACTION_DONE) {
			return false;
		}
		this.activity.inputMethodManager.hideSoftInputFromWindow(this.activity.nickNameEdit.getWindowToken(), 0);
		this.activity.nickNameEdit.setSelection(0);
		if (this.activity.groupLabel != null) {
			this.activity.groupLabel.requestFocus();
		}
		// Returning true marks the done action as consumed.
		return true;
	}
}
