/*
 * Completes a function pick for the activity's selectedButtonIndex, which is read each time the
 * runnable runs rather than when it is built.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.widget.Button;

/**
 * Callback handed to requestValues. It applies the chosen value to functionCodes, updates the
 * button and reselects the mode.
 */
class SelectionRunnable implements Runnable {
	final FunctionItemClickListener listener;
	private final Button button;
	private final RunAction function;
	private final String functionName;
	private final int functionCode;

	SelectionRunnable(FunctionItemClickListener listener, int functionCode, Button button, String functionName, RunAction function) {
		this.listener = listener;
		this.functionCode = functionCode;
		this.button = button;
		this.functionName = functionName;
		this.function = function;
	}

	public void run() {
		this.listener.activity.functionCodes[this.listener.activity.selectedButtonIndex] = this.functionCode;
		// Code 0 passes the slot to setButtonLabel by index; any other code shows the function
		// name through setHighlightedButton.
		if (this.functionCode == 0) {
			this.listener.activity.setButtonLabel(this.listener.activity.selectedButtonIndex, this.button);
		} else {
			this.listener.activity.setHighlightedButton(this.functionName, this.button);
		}
		// For code 2001 the slot also keeps the function's title, subtitle and extra in appLabels,
		// appPackages and appActions. Other codes leave those arrays untouched.
		if (this.functionCode == 2001) {
			this.listener.activity.appLabels[this.listener.activity.selectedButtonIndex] = this.function.getTitle();
			this.listener.activity.appPackages[this.listener.activity.selectedButtonIndex] = this.function.getSubtitle();
			this.listener.activity.appActions[this.listener.activity.selectedButtonIndex] = this.function.getExtra();
		}
		// selectButton is called with true for the same slot only after the code and label are
		// updated.
		this.listener.activity.selectButton(this.listener.activity.selectedButtonIndex, true);
	}
}
