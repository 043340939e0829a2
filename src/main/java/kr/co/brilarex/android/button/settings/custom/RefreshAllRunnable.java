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

	/**
	 * Order matters: redraw the old index with current functions, then open the target slot and
	 * fill it with the given values.
	 */
	public void run() {
		CustomActivity.refreshValues(this.activity, this.index, this.activity.functions);
		CustomActivity.updateSlotUi(this.activity, this.targetIndex);
		CustomActivity.updateSlotState(this.activity, this.targetIndex, true);
		CustomActivity.refreshValues(this.activity, this.targetIndex, this.values);
	}
}
