/*
 * When signalled ready, moves focus to the CustomActivity's group label if that view exists;
 * otherwise it does nothing.
 */
package kr.co.brilarex.android.button.settings.custom;

class FocusRequestCallback implements ReadyCallback {
	final CustomActivity activity;

	FocusRequestCallback(CustomActivity activity) {
		this.activity = activity;
	}

	public void onReady() {
		if (this.activity.groupLabel != null) {
			this.activity.groupLabel.requestFocus();
		}
	}
}
