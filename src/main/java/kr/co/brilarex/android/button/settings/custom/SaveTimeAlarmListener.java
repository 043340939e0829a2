/*
 * Turns the TimePicker's hour and minute, the repeat checkbox and a group choice into one call to
 * CustomGroupAlarmActivity.saveTimeAlarm. Widgets, context and address are fixed at construction
 * and read only when save is tapped. Any exception is printed and swallowed before the dismissal
 * runs, so a failure keeps the dialog open.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

/**
 * Saves the time alarm set in the dialog, notifies the callback if one is present, and then closes
 * the shared time dialog.
 */
class SaveTimeAlarmListener implements View.OnClickListener {

	private final TimePicker timePicker;
	private final CheckBox checkRepeat;
	private final Spinner spinner;
	private final String groupPrefix;
	private final SaveCallback saveCallback;
	private final int fixedGroup;
	private final Context context;
	private final String address;

	SaveTimeAlarmListener(
			TimePicker timePicker,
			CheckBox checkRepeat,
			Spinner spinner,
			String groupPrefix,
			SaveCallback saveCallback,
			int fixedGroup,
			Context context,
			String address
	) {
		this.timePicker = timePicker;
		this.checkRepeat = checkRepeat;
		this.spinner = spinner;
		this.groupPrefix = groupPrefix;
		this.saveCallback = saveCallback;
		this.fixedGroup = fixedGroup;
		this.context = context;
		this.address = address;
	}

	@Override
	public void onClick(View view) {
		try {
			// getCurrentHour reports 0 to 23 whether or not the picker shows 24-hour time.
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			boolean repeat = checkRepeat.isChecked();
			String str = spinner.getSelectedItem().toString();
			String value = str.replace(groupPrefix, "");
			// Spinner entries are the group prefix followed by a 1-based number, so prefix + "3"
			// gives index 2. If the rest is not numeric, this throws and nothing is saved.
			int index = Integer.valueOf(value) - 1;
			// When a callback is present, the fixed group replaces the index taken from the
			// spinner.
			if (saveCallback != null) {
				index = fixedGroup;
			}
			// Saving comes before the callback, so a callback that reloads the alarm from storage
			// sees the new one.
			CustomGroupAlarmActivity.saveTimeAlarm(context, address, hour, minute, repeat, index);
			if (saveCallback != null) {
				saveCallback.onSaved();
			}
			// timeDialog is a static field, so this closes whichever time dialog it currently
			// holds.
			CustomGroupAlarmActivity.timeDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
