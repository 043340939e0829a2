package kr.co.brilarex.android.button.settings.custom;

import android.widget.Button;

/**
 * Callback handed to saveValues. It applies the chosen value to functions, updates the button and
 * reselects the mode.
 */
class SelectionRunnable implements Runnable {
	final FunctionItemClickListener listener;
	private final Button button;
	private final RunAction function;
	private final String functionName;
	private final int mode;

	SelectionRunnable(FunctionItemClickListener listener, int mode, Button button, String functionName, RunAction function) {
		this.listener = listener;
		this.mode = mode;
		this.button = button;
		this.functionName = functionName;
		this.function = function;
	}

	public void run() {
		this.listener.activity.functions[this.listener.activity.selectedIndex] = this.mode;
		// Value 0 clears the button. Any other value shows the function's name on it.
		if (this.mode == 0) {
			CustomActivity.clearButton(this.listener.activity, this.listener.activity.selectedIndex, this.button);
		} else {
			CustomActivity.setButtonFunction(this.listener.activity, this.functionName, this.button);
		}
		// Only value 2001 copies the function's title, subtitle and extra into the pending arrays
		// for this slot.
		if (this.mode == 2001) {
			this.listener.activity.pendingTitles[this.listener.activity.selectedIndex] = this.function.getTitle();
			this.listener.activity.pendingSubtitles[this.listener.activity.selectedIndex] = this.function.getSubtitle();
			this.listener.activity.pendingExtras[this.listener.activity.selectedIndex] = this.function.getExtra();
		}
		CustomActivity.selectMode(this.listener.activity, this.listener.activity.selectedIndex, true);
	}
}
