/*
 * Runs the optional callback first, then saves the activity's current group and stores values as
 * that group's functions. currentGroup is read at run time, not at construction.
 */
package kr.co.brilarex.android.button.settings.custom;

class RefreshRunnable implements Runnable {
	final CustomActivity activity;
	private final Runnable callback;
	private final int[] values;

	RefreshRunnable(CustomActivity activity, Runnable callback, int[] values) {
		this.activity = activity;
		this.callback = callback;
		this.values = values;
	}

	public void run() {
		if (this.callback != null) {
			this.callback.run();
		}
		this.activity.saveCurrentGroup(this.activity.currentGroup);
		this.activity.saveGroupFunctions(this.activity.currentGroup, this.values);
	}
}
