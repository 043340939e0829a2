/*
 * Runs after a slot change and refreshes whichever settings screens the App currently holds: the
 * function screen's custom summary, then the custom screen's group at slotIndex. Both screens are
 * looked up through the application context when run, and a null one is skipped.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.settings.FunctionActivity;

class ActivityRefreshRunnable implements Runnable {
	private final Context context;
	private final int slotIndex;

	ActivityRefreshRunnable(Context context, int slotIndex) {
		this.context = context;
		this.slotIndex = slotIndex;
	}

	public void run() {
		FunctionActivity functionActivity = ((App) this.context.getApplicationContext()).getFunctionActivity();
		if (functionActivity != null) {
			functionActivity.refreshCustomSummary(true);
		}
		CustomActivity customActivity = ((App) this.context.getApplicationContext()).getCustomActivity();
		if (customActivity != null) {
			customActivity.showGroup(this.slotIndex, true);
		}
	}
}
