/*
 * TextWatcher that ignores the before and during callbacks and acts only after each edit, saving
 * the whole current text rather than the change.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves the nickname of the group on screen as it is typed.
 */
class NickNameTextWatcher implements TextWatcher {
	final CustomActivity activity;

	NickNameTextWatcher(CustomActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Runs after every keystroke and reads context, address and currentGroup from the activity at
	 * that moment; a cleared field passes an empty string.
	 */
	public void afterTextChanged(Editable s) {
		CustomActivity.saveNickName(this.activity.context, this.activity.address, this.activity.currentGroup, s.toString());
	}
}
