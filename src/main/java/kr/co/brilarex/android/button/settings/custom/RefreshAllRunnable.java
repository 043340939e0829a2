/*
 * Moves the CustomActivity from group index to targetIndex. It first saves the current function
 * codes under the old group, then marks targetIndex current and shows it. Last, it stores values
 * as the target group's functions.
 */
package kr.co.brilarex.android.button.settings.custom;

class RefreshAllRunnable implements Runnable {
	final CustomActivity activity;
	private final int index;
	private final int targetIndex;
	private final int[] values;

	RefreshAllRunnable(CustomActivity activity, int index, int targetIndex, int[] values) {
		this.activity = activity;
		this.index = index;
		this.targetIndex = targetIndex;
		this.values = values;
	}

	public void run() {
		this.activity.saveGroupFunctions(this.index, this.activity.functionCodes);
		this.activity.saveCurrentGroup(this.targetIndex);
		this.activity.showGroup(this.targetIndex, true);
		this.activity.saveGroupFunctions(this.targetIndex, this.values);
	}
}
