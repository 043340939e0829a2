/*
 * Robolectric tests of group triggers. The time, Bluetooth and Wi-Fi icons on CustomActivity open
 * dialogs kept in static fields of CustomGroupAlarmActivity, and that activity's own list screen
 * lists, adds and removes triggers. A trigger is a string in "_CUSTOM_GROUP_TRIGGER<slot>", either
 * "TIME_hour|minute|repeat|group" or "BT_" or "WIFI_" followed by "name|connected|group", where
 * group counts from 0. Time triggers also schedule an alarm through the AlarmManager held by
 * AlarmHelper, which the tests reach by reflection.
 */
package kr.co.brilarex.android.button.settings.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.AlarmHelper;
import kr.co.brilarex.android.button.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class GroupTriggerTest {
    /**
     * No StubButton is made for this address; it only prefixes the per-button keys.
     */
    static final String ADDRESS = "C0:FF:EE:00:00:16";
    Host host;

    @Before
    public void start() throws Exception {
        // host.launch starts the host without connecting a button.
        host = new Host(RuntimeEnvironment.getApplication());
        host.launch();
    }

    CustomActivity openGroup(int group) {
        // The index is stored before the activity is built, so the screen opens on that group, and
        // triggers saved from it go into the slot with the same number.
        SettingsStore.putString(host.app, ADDRESS + "_CUSTOM", String.valueOf(group));
        Intent intent = new Intent(host.app, CustomActivity.class).putExtra("extra_address", ADDRESS);
        return Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
    }

    CustomGroupAlarmActivity openList() {
        // Nothing in the app opens the list: an explicit intent with the address does.
        Intent intent = new Intent().setClassName(host.app, CustomGroupAlarmActivity.class.getName())
                .putExtra("extra_address", ADDRESS);
        return Robolectric.buildActivity(CustomGroupAlarmActivity.class, intent).setup().get();
    }

    /**
     * Reads the raw trigger string of one slot, as the app stored it.
     */
    String slot(int slot) {
        return SettingsStore.getString(host.app, ADDRESS + "_CUSTOM_GROUP_TRIGGER" + slot);
    }

    void store(int slot, String trigger) {
        SettingsStore.putString(host.app, ADDRESS + "_CUSTOM_GROUP_TRIGGER" + slot, trigger);
    }

    static void saveTime(int hour, int minute, boolean repeat) {
        // Precondition: a time icon or a list menu item must have opened timeDialog first.
        AlertDialog dialog = CustomGroupAlarmActivity.timeDialog;
        ((TimePicker) dialog.findViewById(R.id.timepicker_time)).setCurrentHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timepicker_time)).setCurrentMinute(minute);
        ((CheckBox) dialog.findViewById(R.id.checkbox_repeat)).setChecked(repeat);
        dialog.findViewById(R.id.button_save).performClick();
    }

    static void saveDevice(String name, boolean connected) {
        // The connected state is left at the dialog's default unless connected is false, in which
        // case the disconnected radio button is checked.
        AlertDialog dialog = CustomGroupAlarmActivity.deviceDialog;
        ((EditText) dialog.findViewById(R.id.edittext_device_name)).setText(name);
        if (!connected) ((RadioButton) dialog.findViewById(R.id.radiobutton_disconnected)).setChecked(true);
        dialog.findViewById(R.id.button_save).performClick();
    }

    /** The AlarmManager the app hands its alarms to (AlarmHelper keeps the one it got first). */
    static AlarmManager alarmManager() throws Exception {
        // The field is static, so get(null) reads it without an instance.
        Field field = AlarmHelper.class.getDeclaredField("alarmManager");
        field.setAccessible(true);
        return (AlarmManager) field.get(null);
    }

    static List<ShadowAlarmManager.ScheduledAlarm> scheduledAlarms() throws Exception {
        return shadowOf(alarmManager()).getScheduledAlarms();
    }

    @Test
    public void timeIconStoresSchedulesAndShowsTheGroupsTrigger() throws Exception {
        CustomActivity activity = openGroup(3);
        activity.findViewById(R.id.imagebutton_time).performClick();
        // Opened from a group screen, the dialog hides the group spinner because the group is the
        // one on screen.
        assertEquals(View.GONE, CustomGroupAlarmActivity.timeDialog.findViewById(R.id.spinner_group).getVisibility());
        saveTime(7, 30, true);

        // Hour 7, minute 30, repeat 1, group 3, stored in slot 3.
        assertEquals("TIME_7|30|1|3", slot(3));
        assertFalse(CustomGroupAlarmActivity.timeDialog.isShowing());
        assertEquals("07:30 (" + activity.getString(R.string.repeat) + ")",
                CustomActivityTest.text(activity, R.id.textview_trigger_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagebutton_remove).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imagebutton_time).getVisibility());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = scheduledAlarms();
        assertEquals(1, alarms.size());
        Intent alarm = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals("kr.co.brilarex.android.button.ALARM", alarm.getAction());
        assertEquals(ADDRESS, alarm.getStringExtra("extra_address"));
        assertEquals(3, alarm.getIntExtra("extra_alarm_index", -1));
        // 7:30 always falls within the next 24 hours, whatever the time the test runs.
        long delay = alarms.get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(delay > 0 && delay <= 24 * 60 * 60 * 1000);

        // The remove icon clears the trigger at once and cancels its alarm.
        activity.findViewById(R.id.imagebutton_remove).performClick();
        assertEquals("", slot(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagebutton_time).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textview_trigger_value).getVisibility());
        assertEquals(0, scheduledAlarms().size());
    }

    @Test
    public void bluetoothAndWifiIconsStoreDeviceTriggers() {
        CustomActivity activity = openGroup(4);
        activity.findViewById(R.id.imagebutton_bt).performClick();
        // An empty name is refused: a toast appears and the dialog stays open for another try.
        saveDevice("", true);
        assertEquals(activity.getString(R.string.hint_input_bt_device_name), ShadowToast.getTextOfLatestToast());
        assertTrue(CustomGroupAlarmActivity.deviceDialog.isShowing());
        saveDevice("Car", true);
        assertEquals("BT_Car|1|4", slot(4));
        assertEquals("Car (" + activity.getString(R.string.connected) + ")",
                CustomActivityTest.text(activity, R.id.textview_trigger_value));

        // Removing first frees slot 4 for the Wi-Fi trigger.
        activity.findViewById(R.id.imagebutton_remove).performClick();
        activity.findViewById(R.id.imagebutton_wifi).performClick();
        saveDevice("Home", false);
        assertEquals("WIFI_Home|0|4", slot(4));
        assertEquals("Home (" + activity.getString(R.string.disconnected) + ")",
                CustomActivityTest.text(activity, R.id.textview_trigger_value));
    }

    @Test
    public void alarmListShowsAddsAndRemovesTriggers() {
        // Slot 0: "Car" disconnected for index 4; slot 1 is malformed; slot 2: 7:05 once for index
        // 2.
        store(0, "BT_Car|0|4");
        store(1, "TIME_x|5");
        store(2, "TIME_7|5|0|2");
        CustomGroupAlarmActivity activity = openList();
        ListView list = activity.findViewById(R.id.listview_custom_group_alarm);
        // The bad entry is left out; rows sort by their text.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Minute 5 is shown zero-padded, and "07:05" sorts ahead of "Car".
        assertEquals("07:05", CustomActivityTest.text2(row, R.id.textview_alarm_name));
        assertEquals("Group 3", CustomActivityTest.text2(row, R.id.textview_group));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("Car", CustomActivityTest.text2(row, R.id.textview_alarm_name));
        assertEquals("Group 5", CustomActivityTest.text2(row, R.id.textview_group));

        shadowOf(activity).clickMenuItem(R.id.custom_add_group_alarm_wifi);
        Spinner groups = CustomGroupAlarmActivity.deviceDialog.findViewById(R.id.spinner_group);
        assertEquals(View.VISIBLE, groups.getVisibility());
        // Spinner position 6 is group index 6, which also names the slot.
        groups.setSelection(6);
        saveDevice("Office", true);
        // The list screen stores a trigger in the slot numbered after its group.
        assertEquals("WIFI_Office|1|6", slot(6));
        assertEquals(3, list.getAdapter().getCount());

        // Row 1 is the "Car" trigger after sorting, the one kept in slot 0.
        list.performItemClick(null, 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Group 5\nCar (" + activity.getString(R.string.disconnected) + ")",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog close and the list refresh before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertEquals("", slot(0));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void sameTimeSameDeviceAndMoreThan20TriggersAreRefused() {
        store(5, "TIME_8|0|0|5");
        store(6, "BT_Car|1|6");
        CustomActivity activity = openGroup(1);
        activity.findViewById(R.id.imagebutton_time).performClick();
        // 8:00 clashes with slot 5's 8:00, so nothing is stored in slot 1.
        saveTime(8, 0, false);
        assertEquals(activity.getString(R.string.error_same_alarm_time), ShadowToast.getTextOfLatestToast());
        assertEquals("", slot(1));
        activity.findViewById(R.id.imagebutton_bt).performClick();
        saveDevice("Car", true);
        assertEquals(activity.getString(R.string.error_same_device_alarm), ShadowToast.getTextOfLatestToast());
        assertEquals("", slot(1));
        // The same name with the other state is another trigger.
        activity.findViewById(R.id.imagebutton_bt).performClick();
        saveDevice("Car", false);
        assertEquals("BT_Car|0|1", slot(1));

        // Slots 0 to 19 get 20 time triggers, overwriting the earlier ones and reaching the limit
        // of 20.
        for (int i = 0; i < 20; i++) store(i, "TIME_" + i + "|0|0|0");
        CustomGroupAlarmActivity list = openList();
        // Recorded before the menu click, so assertSame proves that no new dialog opened.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickMenuItem(R.id.custom_add_group_alarm_time);
        assertEquals(list.getString(R.string.error_max_alarm_count, 20), ShadowToast.getTextOfLatestToast());
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
