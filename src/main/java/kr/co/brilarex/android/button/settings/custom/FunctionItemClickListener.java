/*
 * Handles a pick in the function list for the currently selected button. Picking the same code and
 * title the button already shows just reselects it. Otherwise it builds a copy of all function
 * codes with the selected slot replaced, and sends that copy through requestValues with a
 * SelectionRunnable that applies the change. Any exception is printed and the click is dropped.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;

class FunctionItemClickListener implements AdapterView.OnItemClickListener {
	final CustomActivity activity;

	FunctionItemClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		try {
			Button button = this.activity.getButton(this.activity.selectedButtonIndex);
			if (button != null) {
				RunAction function = (RunAction) ((Adapter) parent.getAdapter()).getItem(position);
				int value = function.getType();
				String name = function.getTitle();
				String curr = button.getText().toString();
				if (value == this.activity.functionCodes[this.activity.selectedButtonIndex] && curr.equals(name)) {
					this.activity.selectButton(this.activity.selectedButtonIndex, true);
					return;
				}
				// pendingValues is filled from functionCodes, so functionCodes itself is unchanged
				// here until SelectionRunnable writes it.
				for (int i = 0; i < this.activity.functionCodes.length; i++) {
					this.activity.pendingValues[i] = this.activity.functionCodes[i];
				}
				this.activity.pendingValues[this.activity.selectedButtonIndex] = value;
				this.activity.requestValues(this.activity.pendingValues, false, new SelectionRunnable(this, value, button, name, function));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
