/*
 * Keeps up to 20 group triggers for each device address. Each trigger is one string in
 * SettingsStore under the address plus "_CUSTOM_GROUP_TRIGGER" plus a slot number from 0 to 19. A
 * slot is either a time, or a Bluetooth or Wi-Fi device name with a connected or disconnected
 * state, and it names a function group. The screen lists the slots through the static
 * alarmAdapter. The static helpers parse, store and remove slots, and they keep that list in step
 * whenever a screen is open. A time slot's number is also the alarm id given to AlarmHelper, so
 * scheduling, cancelling and firing all meet on the same slot. When a trigger matches, the helpers
 * hand the slot's group to CustomActivity.applyFunctionGroup.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.AlarmHelper;
import kr.co.brilarex.android.button.ble.BleBinder;
import kr.co.brilarex.android.button.ble.BleLog;
import kr.co.brilarex.android.button.settings.SettingsStore;

public class CustomGroupAlarmActivity extends Activity {

    /**
     * Set to this activity in initViews and read by the instance helpers such as readSlot, which
     * need a Context to reach SettingsStore.
     */
    Context context;
    /**
     * Device address read once from the "extra_address" extra in initViews; it prefixes every slot
     * key this screen reads and the keys the dialogs write.
     */
    String address;

    private ListView listView;
    /**
     * Backing list owned by the adapter; populateAdapter fills it through the adapter, not
     * directly.
     */
    private ArrayList alarms;

    /**
     * Static so the static save and remove helpers can update the list of the instance that last
     * ran initViews. It is null until then and again once that screen is destroyed, and the helpers
     * skip list updates while it is null.
     */
    static AlarmItemAdapter alarmAdapter = null;

    /**
     * Static so DismissTimeDialogListener can close it, and so showAddTimeDialog can refuse to
     * open a second time dialog while this one is showing.
     */
    static AlertDialog timeDialog = null;
    /**
     * Same role as timeDialog, for the Bluetooth and Wi-Fi dialog.
     */
    static AlertDialog deviceDialog = null;

    /**
     * Must run after setContentView, because it looks up the list view, and before onResume, which
     * reads slots through context and address.
     */
    private void initViews() {
        context = this;

        address = this.getIntent().getStringExtra("extra_address");

        this.listView = (ListView) findViewById(R.id.listview_custom_group_alarm);
        this.alarms = new ArrayList();
        // Writes the static field through the instance, so the newest screen takes over the
        // adapter that the static save and remove helpers update.
        this.alarmAdapter = new AlarmItemAdapter(context, this.alarms);
        this.listView.setAdapter(this.alarmAdapter);
        this.listView.setOnItemClickListener(new GroupItemClickListener(CustomGroupAlarmActivity.this));
    }

    /**
     * Runs from onResume, so slots changed while the screen was hidden, for example a one-shot
     * time slot cleared after it fired, show up again.
     */
    private void refreshList() {
        reloadAlarms(alarmAdapter);
    }

    /**
     * Null-safe so the static helpers can call it when no screen is open; it sorts before
     * notifying, so new items take their sorted place.
     */
    private static void refreshAdapter(AlarmItemAdapter adapter) {
        if(adapter != null) {
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    private void reloadAlarms(AlarmItemAdapter adapter) {
        populateAdapter(adapter);
        refreshAdapter(adapter);
    }

    /**
     * Rebuilds the list from storage: clears it, then adds each non-empty slot that parses. Empty
     * slots and slots parseAlarm rejects (null) are left out, so the list can hold fewer than 20
     * items even when all slots are taken.
     */
    private void populateAdapter(AlarmItemAdapter adapter) {
        if(adapter != null) {
            adapter.clear();

            // The 20-slot limit matches findFreeSlot, the duplicate checks and the count shown in
            // the max-alarm toast.
            for (int alarmId = 0; alarmId < 20; alarmId++) {
                String triggerCfg = readSlot(alarmId);

                if (triggerCfg != null && triggerCfg.length() > 0) {
                    AlarmItem ga = parseAlarm(context, alarmId, triggerCfg);
                    if (ga != null) {
                        adapter.add(ga);
                    }
                }
            }
        }
    }

    /**
     * Builds the key from address and slot, for example address "X" and slot 3 give
     * "X_CUSTOM_GROUP_TRIGGER3". Every read of a slot goes through here, and the writers build the
     * same key inline.
     */
    private static String readSlotValue(Context context, String address, int alarmId) {
        return SettingsStore.getString(context, address + "_CUSTOM_GROUP_TRIGGER" + alarmId);
    }

    private String readSlot(int alarmId) {
        return readSlotValue(context, address, alarmId);
    }

    // Stored formats: "TIME_hour|min|repeat|group", "BT_name|connected|group", "WIFI_name|connected|group"
    private static AlarmItem parseAlarm(Context context, int alarmId, String triggerCfg) {
        AlarmItem ret = null;

        // A missing field (NoSuchElementException) or a non-numeric one (NumberFormatException) is
        // caught, so a malformed slot yields null instead of crashing the list. A string with no
        // known prefix also returns null.
        try {
            StringTokenizer tokenizer;

            if (triggerCfg.startsWith("TIME_")) {
                // Example: "TIME_7|30|1|2" becomes "7|30|1|2", which parses to hour 7, minute 30,
                // enabled true and group 2.
                triggerCfg = triggerCfg.replace("TIME_", "");
                tokenizer = new StringTokenizer(triggerCfg, "|");
                int hour = Integer.valueOf(tokenizer.nextToken());
                int min = Integer.valueOf(tokenizer.nextToken());
                boolean enabled = tokenizer.nextToken().equals("1");
                int groupId = Integer.valueOf(tokenizer.nextToken());

                // Time items carry no device name and connected false; the fields follow the
                // constructor order type, id, name, connected, hour, min, enabled, group.
                ret = new AlarmItem(context, AlarmItem.TIME_BASED, alarmId, null, false, hour, min, enabled, groupId);
            } else if (triggerCfg.startsWith("BT_")) {
                triggerCfg = triggerCfg.replace("BT_", "");
                tokenizer = new StringTokenizer(triggerCfg, "|");
                // Example: "BT_Car|1|4" becomes "Car|1|4", which parses to name "Car", connected
                // true and group 4. Device items get zero hour and minute and enabled false.
                String name = tokenizer.nextToken();
                boolean connected = tokenizer.nextToken().equals("1");
                int groupId = Integer.valueOf(tokenizer.nextToken());

                ret = new AlarmItem(context, AlarmItem.BLUETOOTH_BASED, alarmId, name, connected, 0, 0, false, groupId);
            } else if (triggerCfg.startsWith("WIFI_")) {
                triggerCfg = triggerCfg.replace("WIFI_", "");
                tokenizer = new StringTokenizer(triggerCfg, "|");
                String name = tokenizer.nextToken();
                boolean connected = tokenizer.nextToken().equals("1");
                int groupId = Integer.valueOf(tokenizer.nextToken());

                ret = new AlarmItem(context, AlarmItem.WIFI_BASED, alarmId, name, connected, 0, 0, false, groupId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * A null alarm is ignored, so callers can pass loadAlarm's result for an empty slot. Otherwise
     * it clears the stored slot, drops the item from any open list, and cancels the time alarm
     * under that id whatever the item's type.
     */
    public static void removeGroupAlarm(Context context, String address, AlarmItem alarm) {
        if (alarm != null) {
            clearSlot(context, address, alarm.getId());
            if(alarmAdapter != null) {
                alarmAdapter.remove(alarm);
                refreshAdapter(alarmAdapter);
            }

            cancelTimeAlarm(context, address, alarm.getId());
        }
    }

    /**
     * Writing null frees the slot: findFreeSlot and the readers that check for null or empty treat
     * it as unused.
     */
    private static void clearSlot(Context context, String address, int alarmId) {
        SettingsStore.putString(context, address + "_CUSTOM_GROUP_TRIGGER" + alarmId, null);
    }

    /**
     * Cancels and then sets again the alarm of each TIME_ slot from its stored hour and minute;
     * the enabled field is not read here, so every time slot is rescheduled.
     */
    public static void scheduleAllTimes(Context context, String address) {
        BleLog.logDebug("[CustomGroupAlarmActivity] setGroupAlarmTimeAll(" + address + ")");

        for (int alarmId = 0; alarmId < 20; alarmId++) {
            String triggerCfg = readSlotValue(context, address, alarmId);

            if (triggerCfg.startsWith("TIME_")) {
                triggerCfg = triggerCfg.replace("TIME_", "");

                StringTokenizer tokenizer = new StringTokenizer(triggerCfg, "|");
                int hour = Integer.valueOf(tokenizer.nextToken());
                int min = Integer.valueOf(tokenizer.nextToken());

                cancelTimeAlarm(context, address, alarmId);
                scheduleTimeAlarm(context, address, alarmId, hour, min);
            }
        }
    }

    /**
     * Uses the same address, action string and slot id as scheduleTimeAlarm, so it targets the
     * alarm that scheduleTimeAlarm set for that slot.
     */
    private static void cancelTimeAlarm(Context context, String address, int alarmId) {
        BleLog.logDebug("[CustomGroupAlarmActivity] cancelGroupAlarmTime(" + address + ", " + alarmId + ")");

        AlarmHelper.releaseAlarm(context, address, "kr.co.brilarex.android.button.ALARM", alarmId);
    }

    /**
     * Turns hour and minute into a delay in milliseconds from now until the next time the clock
     * shows that hour and minute, then sets it under the slot id.
     */
    private static void scheduleTimeAlarm(Context context, String address, int alarmId, int hour, int min) {
        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMin = c.get(Calendar.MINUTE);
        int nowSec = c.get(Calendar.SECOND);
        int nowMSec = c.get(Calendar.MILLISECOND);
        long diff;
        // Both values are milliseconds since midnight. At 22:15:00.000 now is 80,100,000; a target
        // of 07:30 is 27,000,000. The target is not later, so diff = 27,000,000 − 80,100,000 +
        // 86,400,000 = 33,300,000 ms, which is 9 h 15 min.
        long nowInMSec = (((nowHour * 60) + nowMin) * 60 + nowSec) * 1000 + nowMSec;
        long targetInMSec = ((hour * 60) + min) * 60 * 1000;

        // A time already passed today is scheduled for tomorrow
        if(targetInMSec > nowInMSec) {
            diff = targetInMSec - nowInMSec;
        } else {
            // A target equal to now also lands here, giving a full 86,400,000 ms, one day ahead.
            diff = (targetInMSec - nowInMSec) + (24 * 60 * 60 * 1000);
        }

        BleLog.logDebug("[CustomGroupAlarmActivity] setGroupAlarmTime(" + address + ", " + alarmId + ") " + hour + "h " + min + "m => after " + diff + "ms");

        if(diff > 0) {
            AlarmHelper.setAlarm(context, address, "kr.co.brilarex.android.button.ALARM", alarmId, diff);
        }
    }

    /**
     * Returns "" for any type other than Bluetooth or Wi-Fi, time included.
     */
    private static String typePrefix(int type) {
        String prefix = "";
        if (type == AlarmItem.BLUETOOTH_BASED) {
            prefix = "BT_";
        } else if (type == AlarmItem.WIFI_BASED) {
            prefix = "WIFI_";
        }
        return prefix;
    }

    /**
     * Returns the lowest slot whose value is null or empty, or -1 when all 20 hold a value.
     */
    private static int findFreeSlot(Context context, String address) {
        int assigned = -1;

        for(int n=0; n<20; n++) {
            String triggerCfg = readSlotValue(context, address, n);

            if (triggerCfg == null || triggerCfg.length() == 0) {
                assigned = n;
                break;
            }
        }

        return assigned;
    }

    /**
     * Stores first. It adds an item to the open list only when a slot was written, and it uses
     * that slot as the item's id so a later remove clears the right key.
     */
    static void saveDeviceAlarm(Context context, String address, int alarmType, String deviceName, boolean isConnected, int groupId) {
        int slot = storeDeviceAlarm(context, address, alarmType, deviceName, isConnected, groupId);
        if (slot != -1 && alarmAdapter != null) {
            AlarmItem ga = new AlarmItem(context, alarmType, slot, deviceName, isConnected, 0, 0, false, groupId);

            alarmAdapter.add(ga);
            refreshAdapter(alarmAdapter);
        }
    }

    /**
     * Schedules the alarm even when no screen is open, so adding from another screen through the
     * callback path still arms it.
     */
    static void saveTimeAlarm(Context context, String address, int hour, int min, boolean enabled, int groupId) {
        int slot = storeTimeAlarm(context, address, hour, min, enabled, groupId);
        if (slot != -1) {
            if(alarmAdapter != null) {
                AlarmItem ga = new AlarmItem(context, AlarmItem.TIME_BASED, slot, null, false, hour, min, enabled, groupId);

                alarmAdapter.add(ga);
                refreshAdapter(alarmAdapter);
            }

            scheduleTimeAlarm(context, address, slot, hour, min);
        }
    }

    /**
     * A groupId other than -1 replaces the free slot, so the group number becomes the slot number
     * and that slot is overwritten. The group field written is the groupId argument as given, so
     * with -1 the lowest free slot gets "-1" as its group.
     */
    private static int storeTimeAlarm(Context context, String address, int hour, int min, boolean enabled, int groupId) {
        int ret = -1;
        int assigned = findFreeSlot(context, address);
        if(groupId != -1) {
            assigned = groupId;
        }

        if (assigned != -1) {
            // Checks every slot, the one about to be overwritten included, so saving a time
            // already stored anywhere for this address is refused with a toast and returns -1.
            if(hasSameTime(context, address, hour, min)) {
                AppUtils.showToast(context, context.getString(R.string.error_same_alarm_time));
            } else {
                ret = assigned;
                SettingsStore.putString(context, address + "_CUSTOM_GROUP_TRIGGER" + assigned, "TIME_" + hour + "|" + min + "|" + (enabled ? "1" : "0") + "|" + groupId);
            }
        } else {
            // Reached only when groupId is -1 and all 20 slots hold a value.
            AppUtils.showToast(context, context.getString(R.string.error_max_alarm_count, 20));
        }

        return ret;
    }

    private static int storeDeviceAlarm(Context context, String address, int alarmType, String deviceName, boolean isConnected, int groupId) {
        int ret = -1;
        int assigned = findFreeSlot(context, address);
        if(groupId != -1) {
            assigned = groupId;
        }

        if (assigned != -1) {
            if(hasSameDevice(context, address, alarmType, deviceName, isConnected)) {
                AppUtils.showToast(context, context.getString(R.string.error_same_device_alarm));
            } else {
                ret = assigned;
                String prefix = typePrefix(alarmType);
                // Example: Bluetooth, "Car", connected, group 2 writes "BT_Car|1|2".
                SettingsStore.putString(context, address + "_CUSTOM_GROUP_TRIGGER" + assigned, prefix + deviceName + "|" + (isConnected ? "1" : "0") + "|" + groupId);
            }
        } else {
            AppUtils.showToast(context, context.getString(R.string.error_max_alarm_count, 20));
        }

        return ret;
    }

    /**
     * Matches on hour and minute only; the enabled and group fields of stored slots are ignored.
     */
    private static boolean hasSameTime(Context context, String address, int hour, int min) {
        boolean same = false;

        for (int alarmId = 0; alarmId < 20; alarmId++) {
            String triggerCfg = readSlotValue(context, address, alarmId);

            if (triggerCfg != null && triggerCfg.length() > 0 && triggerCfg.startsWith("TIME_")) {
                triggerCfg = triggerCfg.replace("TIME_", "");

                StringTokenizer tokenizer = new StringTokenizer(triggerCfg, "|");
                int storedHour = Integer.valueOf(tokenizer.nextToken());
                int storedMin = Integer.valueOf(tokenizer.nextToken());

                if(hour == storedHour && min == storedMin) {
                    same = true;

                    break;
                }
            }
        }

        return same;
    }

    /**
     * Matches on name and connected state together, so one device can have separate connect and
     * disconnect triggers of the same type.
     */
    private static boolean hasSameDevice(Context context, String address, int alarmType, String deviceName, boolean isConnected) {
        boolean same = false;
        String prefix = typePrefix(alarmType);

        for (int alarmId = 0; alarmId < 20; alarmId++) {
            String triggerCfg = readSlotValue(context, address, alarmId);

            if (triggerCfg != null && triggerCfg.length() > 0 && triggerCfg.startsWith(prefix)) {
                triggerCfg = triggerCfg.replace(prefix, "");

                StringTokenizer tokenizer = new StringTokenizer(triggerCfg, "|");
                String storedName = tokenizer.nextToken();
                boolean storedConnected = tokenizer.nextToken().equals("1");

                if(storedName.equals(deviceName) && storedConnected == isConnected) {
                    same = true;

                    break;
                }
            }
        }

        return same;
    }

    /**
     * Walks every address the BLE binder reports and each of its 20 slots. It applies only the
     * first slot whose type, name and state match, then returns. A null or empty deviceName never
     * matches. An exception anywhere ends the whole scan.
     */
    public static void applyDeviceTrigger(Context context, int alarmType, String deviceName, boolean connected) {
        App app = (App)context.getApplicationContext();
        BleBinder binder = app.getBleBinder();
        if(binder != null) {
            try {
                List alist = binder.getDeviceAddresses();
                for(int n=0; n<alist.size(); n++) {
                    String address = (String) alist.get(n);

                    for (int alarmId = 0; alarmId < 20; alarmId++) {
                        String triggerCfg = readSlotValue(context, address, alarmId);
                        // The prefix depends only on alarmType, so a Bluetooth event only looks at
                        // "BT_" slots and a Wi-Fi event only at "WIFI_" slots.
                        String prefix = typePrefix(alarmType);

                        if (triggerCfg.startsWith(prefix)) {
                            triggerCfg = triggerCfg.replace(prefix, "");

                            StringTokenizer tokenizer = new StringTokenizer(triggerCfg, "|");
                            String name = tokenizer.nextToken();
                            boolean triggerConnected = tokenizer.nextToken().equals("1");

                            if (deviceName != null && deviceName.length() > 0 && deviceName.equals(name) && triggerConnected == connected) {
                                // The group token is read only once a slot matches, so other slots
                                // never need a third field to be skipped.
                                int groupId = Integer.valueOf(tokenizer.nextToken());
                                // Per-address flag, the same key CustomSettingsActivity shows and
                                // edits.
                                boolean vibration = SettingsStore.getBoolean(context, address + "_CUSTOM_SETTINGS_VIBRATION_NOTIFICATION");
                                CustomActivity.applyFunctionGroup(context, address, vibration, groupId);
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the slot's group first. An enabled slot is then scheduled again from the current
     * time, which after firing at the target time gives about one day ahead. A slot that is not
     * enabled is cleared from storage; the open list is not touched, so it leaves the screen on
     * the next refreshList.
     */
    public static void applyTimeTrigger(Context context, String address, int alarmId) {
        try {
            String triggerCfg = readSlotValue(context, address, alarmId);

            if (triggerCfg.startsWith("TIME_")) {
                triggerCfg = triggerCfg.replace("TIME_", "");

                StringTokenizer tokenizer = new StringTokenizer(triggerCfg, "|");
                int hour = Integer.valueOf(tokenizer.nextToken());
                int min = Integer.valueOf(tokenizer.nextToken());
                boolean enabled = tokenizer.nextToken().equals("1");
                int groupId = Integer.valueOf(tokenizer.nextToken());

                boolean vibration = SettingsStore.getBoolean(context, address + "_CUSTOM_SETTINGS_VIBRATION_NOTIFICATION");
                CustomActivity.applyFunctionGroup(context, address, vibration, groupId);

                if(enabled) {
                    scheduleTimeAlarm(context, address, alarmId, hour, min);
                } else {
                    clearSlot(context, address, alarmId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty slot and for a slot parseAlarm rejects.
     */
    public static AlarmItem loadAlarm(Context context, String address, int alarmId) {
        AlarmItem ret = null;

        try {
            String triggerCfg = readSlotValue(context, address, alarmId);

            if (triggerCfg != null && triggerCfg.length() > 0) {
                ret = parseAlarm(context, alarmId, triggerCfg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the list view.
        setContentView(R.layout.activity_custom_group_alarm);
        initViews();
        setTitle(getString(R.string.custom_group_alarm));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads all slots from storage, not only on first creation.
        refreshList();
    }

    /**
     * Lets go of the static adapter if it is this screen's, so the helpers stop updating a closed
     * screen and it can be freed.
     */
    @Override
    protected void onDestroy() {
        if (alarmAdapter == listView.getAdapter()) {
            alarmAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the intent that getIntent returns, but address was read in initViews during
        // onCreate and is not read again here.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_group_alarm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch(item.getItemId()) {
            case R.id.custom_add_group_alarm_bt:
                // The check counts items in the open list, which leaves out unparsable slots. Each
                // add passes groupId -1, so the save picks the lowest free slot, and no callback,
                // so the group spinner stays visible.
                if(alarmAdapter.getCount() < 20) {
                    showAddDeviceDialog(context, address, -1, AlarmItem.BLUETOOTH_BASED, null);
                } else {
                    AppUtils.showToast(context, getString(R.string.error_max_alarm_count, 20));
                }
                break;
            case R.id.custom_add_group_alarm_wifi:
                if(alarmAdapter.getCount() < 20) {
                    showAddDeviceDialog(context, address, -1, AlarmItem.WIFI_BASED, null);
                } else {
                    AppUtils.showToast(context, getString(R.string.error_max_alarm_count, 20));
                }
                break;
            case R.id.custom_add_group_alarm_time:
                if(alarmAdapter.getCount() < 20) {
                    showAddTimeDialog(context, address, -1, null);
                } else {
                    AppUtils.showToast(context, getString(R.string.error_max_alarm_count, 20));
                }
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * The context must be an Activity, since it is cast to get the layout inflater. It returns at
     * once while a time dialog is already showing. The picker starts at the current hour and
     * minute.
     */
    public static void showAddTimeDialog(Context context, String address, int groupId, SaveCallback callback) {
        if(timeDialog == null || !timeDialog.isShowing()) {
            Calendar c = Calendar.getInstance();
            final int hour = c.get(Calendar.HOUR_OF_DAY);
            final int min = c.get(Calendar.MINUTE);
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_add_group_alarm_time, null);
            TextView textView_message = (TextView) layout.findViewById(R.id.textview_message);
            final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker_time);
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox_repeat);
            final Spinner spinner = (Spinner) layout.findViewById(R.id.spinner_group);
            final Button button_cancel = (Button) layout.findViewById(R.id.button_cancel);
            final Button button_save = (Button) layout.findViewById(R.id.button_save);

            // With a callback the group spinner is hidden and the spinner's selection is left to
            // the save listener.
            if(callback != null) {
                spinner.setVisibility(View.GONE);
            }

            textView_message.setText(R.string.custom_help_trigger_time);
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(min);

            ArrayList groupList = new ArrayList();
            String groupForAdapter = context.getString(R.string.group) + " ";

            // Fills the spinner with nine labels, the group string plus a space and then 1 to 9;
            // the same prefix goes to the save listener with the spinner.
            for(int n=0; n<9; n++) {
                groupList.add(groupForAdapter + (n + 1));
            }

            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, groupList);
            spinner.setAdapter(adapter);

            timeDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.custom_add_group_alarm_time))
                    .setView(layout)
                    .create();

            // timeDialog is assigned just above, so when cancel is clicked the dismiss listener
            // finds this dialog in the static field.
            button_cancel.setOnClickListener(new DismissTimeDialogListener());
            button_save.setOnClickListener(new SaveTimeAlarmListener(timePicker, checkBox, spinner, groupForAdapter, callback, groupId, context, address));

            timeDialog.show();
        }
    }

    /**
     * Same flow as showAddTimeDialog, for device triggers; the context must be an Activity and
     * only one device dialog can show at a time.
     */
    public static void showAddDeviceDialog(Context context, String address, int groupId, int alarmType, SaveCallback callback) {
        if(deviceDialog == null || !deviceDialog.isShowing()) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_add_group_alarm_device, null);
            TextView textView_message = (TextView) layout.findViewById(R.id.textview_message);
            final EditText editText_deviceName = (EditText) layout.findViewById(R.id.edittext_device_name);
            final RadioButton radioButton_connected = (RadioButton) layout.findViewById(R.id.radiobutton_connected);
            final Spinner spinner = (Spinner) layout.findViewById(R.id.spinner_group);
            final Button button_cancel = (Button) layout.findViewById(R.id.button_cancel);
            final Button button_save = (Button) layout.findViewById(R.id.button_save);
            String dialogTitle = "";
            String helpStr = "";
            String hintStr = "";

            if(callback != null) {
                spinner.setVisibility(View.GONE);
            }

            // Names are limited to 30 characters.
            editText_deviceName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
            // Title, help text and hint depend on the type; any other type leaves all three empty.
            if (alarmType == AlarmItem.BLUETOOTH_BASED) {
                dialogTitle = context.getString(R.string.custom_add_group_alarm_bt);
                helpStr = context.getString(R.string.custom_help_trigger_bt);
                hintStr = context.getString(R.string.hint_input_bt_device_name);
            } else if (alarmType == AlarmItem.WIFI_BASED) {
                dialogTitle = context.getString(R.string.custom_add_group_alarm_wifi);
                helpStr = context.getString(R.string.custom_help_trigger_wifi);
                hintStr = context.getString(R.string.hint_input_wifi_device_name);
            }

            textView_message.setText(helpStr);
            editText_deviceName.setHint(hintStr);

            ArrayList groupList = new ArrayList();
            String groupForAdapter = context.getString(R.string.group) + " ";

            for(int n=0; n<9; n++) {
                groupList.add(groupForAdapter + (n + 1));
            }

            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, groupList);
            spinner.setAdapter(adapter);

            deviceDialog = new AlertDialog.Builder(context)
                    .setTitle(dialogTitle)
                    .setView(layout)
                    .create();

            button_cancel.setOnClickListener(new DismissDeviceDialogListener());
            button_save.setOnClickListener(new SaveDeviceAlarmListener(editText_deviceName, radioButton_connected, spinner, groupForAdapter, callback, groupId, context, address, alarmType));

            // Asks for the soft keyboard to open with the dialog, since the first thing to do is
            // type a name.
            deviceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            deviceDialog.show();
        }
    }

    /**
     * Shows the item's title and description. OK hands the item to ActivityConfirmListener
     * together with this activity, and cancel only closes the dialog.
     */
    void confirmRemoveAlarm(AlarmItem item) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(this.getString(R.string.custom_remove_group_alarm))
                .setMessage(item.getTitle() + "\n" + item.getDescription())
                .setPositiveButton(this.getString(android.R.string.ok), new ActivityConfirmListener(CustomGroupAlarmActivity.this, item))
                .setNegativeButton(this.getString(android.R.string.cancel), null)
                .create();
        dialog.show();
    }
}
