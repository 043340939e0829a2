/*
 * Reads a device name, a connected-or-not choice and a target group from dialog widgets when save
 * is tapped, and stores them through CustomGroupAlarmActivity.saveDeviceAlarm. It then runs the
 * optional SaveCallback and closes the shared device dialog. All widgets and values are captured
 * at construction. With a callback the group comes from fixedGroup, and without one from the
 * spinner's selected label. Any exception, such as a non-numeric spinner label, is caught and
 * printed, and the dialog stays open.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.R;

/**
 * Save handler for the BT and Wi-Fi dialog.
 */
class SaveDeviceAlarmListener implements View.OnClickListener {

    private final EditText nameInput;
    private final RadioButton connectedButton;
    private final Spinner groupSpinner;
    /**
     * Text removed from the selected spinner label so that only the 1-based group number remains.
     */
    private final String groupPrefix;
    private final SaveCallback callback;
    /**
     * Group index used in place of the spinner's whenever callback is non-null; it is ignored
     * otherwise.
     */
    private final int fixedGroup;
    private final Context context;
    private final String address;
    /**
     * Passed to saveDeviceAlarm and also used to pick the empty-name hint; a value matching
     * neither type shows no toast.
     */
    private final int alarmType;

    SaveDeviceAlarmListener(EditText editText, RadioButton radioButton, Spinner spinner, String groupForAdapter, SaveCallback callbk, int groupId, Context ctx, String addr, int group_trigger_type) {
        nameInput = editText;
        connectedButton = radioButton;
        groupSpinner = spinner;
        groupPrefix = groupForAdapter;
        callback = callbk;
        fixedGroup = groupId;
        context = ctx;
        address = addr;
        alarmType = group_trigger_type;
    }

    @Override
    public void onClick(View v) {
        // Widget reads, the parse, saving and the callback all sit inside this try, so a throw
        // from any of them skips the dismissal below and only prints a stack trace.
        try {
            String deviceName = nameInput.getText().toString();
            // An empty name shows the input hint as a toast and leaves the dialog open.
            if (deviceName != null && deviceName.length() > 0) {
                boolean connected = connectedButton.isChecked();
                // Example: "<group> 3" minus the prefix is 3, giving groupId 2. This parse runs
                // even when a callback is set, and the result is then replaced by fixedGroup.
                int groupId = Integer.valueOf(groupSpinner.getSelectedItem().toString().replace(groupPrefix, "")) - 1;
                if(callback != null) {
                    groupId = fixedGroup;
                }

                // On a duplicate or full store, saveDeviceAlarm shows its own toast. The callback
                // still runs and the dialog still closes.
                CustomGroupAlarmActivity.saveDeviceAlarm(context, address, alarmType, deviceName, connected, groupId);
                if(callback != null) {
                    callback.onSaved();
                }
                // Dismissal comes last, so the dialog closes only when every earlier step finished
                // without throwing.
                CustomGroupAlarmActivity.deviceDialog.dismiss();
            } else {
                if (alarmType == AlarmItem.BLUETOOTH_BASED) {
                    AppUtils.showToast(context, context.getString(R.string.hint_input_bt_device_name));
                } else if (alarmType == AlarmItem.WIFI_BASED) {
                    AppUtils.showToast(context, context.getString(R.string.hint_input_wifi_device_name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
