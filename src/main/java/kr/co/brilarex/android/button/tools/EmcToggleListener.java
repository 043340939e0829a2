/*
 * Starts or stops the request loop. Checking the toggle sets emcEnabled and sends the first
 * request; unchecking only clears the flag, so the loop stops at the next response.
 */
package kr.co.brilarex.android.button.tools;

import android.widget.CompoundButton;

class EmcToggleListener implements CompoundButton.OnCheckedChangeListener {
	final EMCTestActivity activity;

	EmcToggleListener(EMCTestActivity act) {
		activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {
			activity.emcEnabled = true;
			activity.sendEmcRequest();
		} else {
			activity.emcEnabled = false;
		}
	}
}
