/*
 * Shows a help dialog whose text depends on the saved Bluetooth mode: full-mode help when HID mode
 * is on, and normal-mode help otherwise.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
	final MainActivity activity;

	HelpClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String info = BluetoothHelper.isHidMode(this.activity.context) ?
				activity.getString(R.string.help_full_mode) :
				activity.getString(R.string.help_normal_mode);
		this.activity.showHelpDialog(this.activity.context, info, true);
	}
}
