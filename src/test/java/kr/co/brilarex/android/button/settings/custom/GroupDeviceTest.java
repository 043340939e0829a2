/*
 * Robolectric tests that drive CustomActivity, the SET.GROUP broadcast, alarm, Bluetooth and Wi-Fi
 * broadcasts, FunctionActivity and presses on the StubButton. After each step they check three
 * things: the packet the StubButton last received, the strings stored in SettingsStore under the
 * button's address, and what the screen shows or the speech engine says. Each test seeds the
 * store, acts, then calls host.pump so queued work and the button's reply finish before any
 * assertion. The key pattern the assertions rely on: "_CUSTOM" holds the zero-based current group
 * index, "_CUSTOM<n>" holds "click|double|triple|long" for group n, and "_CUSTOM_GROUP_TRIGGER<n>"
 * holds a trigger, while screens and speech count groups from 1.
 */
package kr.co.brilarex.android.button.settings.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWifiInfo;

import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.settings.FunctionActivity;
import kr.co.brilarex.android.button.settings.SettingsStore;
import kr.co.brilarex.android.button.stubs.StubButton;

/** The custom function jobs that write to the button, run against the stand-in button. */
@RunWith(RobolectricTestRunner.class)
public class GroupDeviceTest {
    /**
     * Set anew by connect before every test; address is the StubButton's own and prefixes every
     * per-button key the tests read or seed.
     */
    Application app;
    Host host;
    StubButton button;
    String address;

    /**
     * Runs before each test, so every test starts with a connected button and the function option
     * stored under the bare address key.
     */
    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new Host(app);
        button = host.launchConnected("00:11:22:33:44:66");
        address = button.getAddress();
        // The button runs the custom functions (function option 8).
        SettingsStore.putInt(app, address, 8);
    }

    /**
     * setup() runs the activity through create, start and resume, so the screen already shows the
     * group named by "_CUSTOM" when this returns.
     */
    CustomActivity open() {
        Intent intent = new Intent(app, CustomActivity.class).putExtra("extra_address", address);
        return Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
    }

    /**
     * The suffix is appended to the address, so stored("_CUSTOM2") reads the key address +
     * "_CUSTOM2".
     */
    String stored(String key) {
        return SettingsStore.getString(app, address + key);
    }

    /**
     * Compares the whole byte array the button last received with a mode 10 packet, so one wrong
     * slot or a wrong mode fails; the arguments are in the order click, double click, triple
     * click, long press.
     */
    void assertButtonHolds(int click, int doubleClick, int tripleClick, int longPress) {
        assertArrayEquals(DevicePacket.encode(10, click, doubleClick, tripleClick, longPress), button.getSettings());
    }

    /** The speech engine the app made reports that it is ready (Robolectric's never does by itself). */
    static void speechEngineReady() {
        // Only the last TextToSpeech made is reached, so this must be called after the action that
        // creates the engine and before spoken() is read.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * Returns only the most recent text passed to the engine, so each check sees the latest
     * announcement alone.
     */
    static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void previousAndNextWriteTheGroupToTheButtonThenSaveAndRedraw() {
        // Only index 8 is seeded, with click 41 and long press 3; "_CUSTOM" is left unset, so
        // previous from the first group must wrap to index 8.
        SettingsStore.putString(app, address + "_CUSTOM8", "41|0|0|3");
        CustomActivity activity = open();
        activity.findViewById(R.id.imagebutton_previous).performClick();
        // Lets the packet reach the button and its reply return before the store and the labels
        // are checked.
        host.pump();
        // From group 1 back round to group 9: its functions are run by the app itself.
        assertButtonHolds(-32768, 0, 0, -32768);
        // The current index becomes 8, and the group just left, never stored before, is now
        // written out as four zeros.
        assertEquals("8", stored("_CUSTOM"));
        assertEquals("0|0|0|0", stored("_CUSTOM0"));
        assertEquals("Group 9", CustomActivityTest.text(activity, R.id.textview_group));
        assertEquals(activity.getString(R.string.custom_as_find_my_phone), CustomActivityTest.text(activity, R.id.button_click));
        assertEquals(activity.getString(R.string.custom_as_current_time), CustomActivityTest.text(activity, R.id.button_long_press));

        // Next from index 8 wraps forward to index 0, whose all-zero functions reach the button as
        // zeros and show the select-function prompt.
        activity.findViewById(R.id.imagebutton_next).performClick();
        host.pump();
        assertButtonHolds(0, 0, 0, 0);
        assertEquals("0", stored("_CUSTOM"));
        assertEquals("Group 1", CustomActivityTest.text(activity, R.id.textview_group));
        assertEquals(activity.getString(R.string.custom_select_function), CustomActivityTest.text(activity, R.id.button_click));
    }

    /**
     * Clicks every row whose RunAction type equals type; with no match nothing is clicked, nothing
     * is written, and the following assertButtonHolds fails.
     */
    static void pick(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RunAction) list.getAdapter().getItem(i)).getType() == type) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void pickingAFunctionWritesTheGroupsKeyCodesAndOnReplyStoresAndShowsIt() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        CustomActivityTest.install(packages, "com.example.player", "Player");
        // A receiver filtering the "DEVICE.2" action is what puts this package among the
        // compatible apps the click can pick.
        ComponentName receiver = new ComponentName("com.example.player", "com.example.player.ButtonReceiver");
        packages.addReceiverIfNotPresent(receiver);
        packages.addIntentFilterForReceiver(receiver, new IntentFilter("kr.co.brilarex.android.button.DEVICE.2"));
        // Full (HID) mode: the key functions are listed.
        SettingsStore.putBoolean(app, "HID_MODE", true);
        // Index 2 is on screen, so every pick below lands in "_CUSTOM2".
        SettingsStore.putString(app, address + "_CUSTOM", "2");
        CustomActivity activity = open();

        activity.findViewById(R.id.button_long_press).performClick();
        pick((ListView) activity.findViewById(R.id.listview_custom_default), 1002);
        host.pump();
        // The store keeps the picked type 1002 while the packet carries 181 in the long press
        // slot, so the two encodings differ for key functions.
        assertButtonHolds(0, 0, 0, 181);
        assertEquals("0|0|0|1002", stored("_CUSTOM2"));
        assertEquals(activity.getString(R.string.custom_ck_media_next), CustomActivityTest.text(activity, R.id.button_long_press));
        // The function list is hidden again once a pick is made.
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_function).getVisibility());

        activity.findViewById(R.id.button_click).performClick();
        pick((ListView) activity.findViewById(R.id.listview_custom_compatible_app), 2001);
        host.pump();
        // Picking the compatible app (type 2001) puts -32768 in the click slot, the same value the
        // app-run functions of group 9 produced, and leaves the earlier long press untouched.
        assertButtonHolds(-32768, 0, 0, 181);
        assertEquals("2001|0|0|1002", stored("_CUSTOM2"));
        // A second key, the group key followed by "0", keeps the label shown on the button, the
        // package and "2".
        assertEquals("Player 2|com.example.player|2", stored("_CUSTOM20"));
        assertEquals("Player 2", CustomActivityTest.text(activity, R.id.button_click));
    }

    @Test
    public void initializeWritesAllNoneThenClearsTheGroupOnScreen() {
        // Group index 1 gets functions, a nickname and a trigger; index 2 is seeded only to prove
        // it survives.
        SettingsStore.putString(app, address + "_CUSTOM", "1");
        SettingsStore.putString(app, address + "_CUSTOM1", "3|41|0|0");
        SettingsStore.putString(app, address + "_CUSTOM2", "41|0|0|0");
        SettingsStore.putString(app, address + "_CUSTOM_GROUP_NICK_NAME1", "Work");
        SettingsStore.putString(app, address + "_CUSTOM_GROUP_TRIGGER1", "BT_Car|1|1");
        CustomActivity activity = open();

        // Initialize acts on the group on screen, index 1 here.
        shadowOf(activity).clickMenuItem(R.id.custom_initialize);
        host.pump();
        assertButtonHolds(0, 0, 0, 0);
        assertEquals("0|0|0|0", stored("_CUSTOM1"));
        assertEquals("", stored("_CUSTOM_GROUP_NICK_NAME1"));
        assertEquals("", stored("_CUSTOM_GROUP_TRIGGER1"));
        assertEquals("", CustomActivityTest.text(activity, R.id.edittext_group_nick_name));
        assertEquals(activity.getString(R.string.custom_select_function), CustomActivityTest.text(activity, R.id.button_click));
        // The time icon is shown again because the group's trigger is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagebutton_time).getVisibility());
        // Only the group on screen is cleared.
        assertEquals("41|0|0|0", stored("_CUSTOM2"));
    }

    @Test
    public void setGroupBroadcastIsConfirmedByTheButtonsEchoAndAnnounced() {
        // The screen starts on index 0; the broadcast's extra_group counts from 1, so 5 selects
        // index 4, whose click function 3 appears as -32768.
        SettingsStore.putString(app, address + "_CUSTOM", "0");
        SettingsStore.putString(app, address + "_CUSTOM4", "3|0|0|0");
        SettingsStore.putString(app, address + "_CUSTOM2", "41|0|0|0");
        SettingsStore.putString(app, address + "_CUSTOM_GROUP_NICK_NAME2", "Evening");
        CustomActivity activity = open();

        app.sendBroadcast(new Intent("kr.co.brilarex.android.button.DEVICE.SET.GROUP")
                .putExtra("extra_address", address).putExtra("extra_group", 5));
        host.pump();
        assertButtonHolds(-32768, 0, 0, 0);
        assertEquals("4", stored("_CUSTOM"));
        speechEngineReady();
        // Index 4 has no nickname, so its 1-based number is spoken; index 2 below has the nickname
        // "Evening", which is spoken instead.
        assertEquals("Group 5", spoken());
        assertEquals("Group 5", CustomActivityTest.text(activity, R.id.textview_group));

        app.sendBroadcast(new Intent("kr.co.brilarex.android.button.DEVICE.SET.GROUP")
                .putExtra("extra_address", address).putExtra("extra_group", 3));
        host.pump();
        assertEquals("2", stored("_CUSTOM"));
        assertEquals("Evening", spoken());
    }

    /** A click on the button, then the app's work until the current group is the expected one. */
    void clickUntilGroup(String group) throws InterruptedException {
        // One full click: press and release.
        button.press();
        button.release();
        // Pumps every 10 ms until "_CUSTOM" holds the expected index or 5 seconds pass; the
        // assertion after the loop then reports the index actually stored.
        long end = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(10);
            host.pump();
        } while (!stored("_CUSTOM").equals(group) && System.currentTimeMillis() < end);
        assertEquals(group, stored("_CUSTOM"));
    }

    @Test
    public void nextGroupFunctionMovesToTheNextConfiguredGroupOrBackToTheFirstOfTheRun() throws Exception {
        // Indexes 0 and 1 both have function 4 on click, index 2 is empty and index 3 lies beyond
        // that gap, so only 0 and 1 form the run.
        SettingsStore.putString(app, address + "_CUSTOM", "0");
        SettingsStore.putString(app, address + "_CUSTOM0", "4|0|0|0");
        SettingsStore.putString(app, address + "_CUSTOM1", "4|3|0|0");
        SettingsStore.putString(app, address + "_CUSTOM2", "0|0|0|0");
        SettingsStore.putString(app, address + "_CUSTOM3", "3|0|0|0");
        clickUntilGroup("1");
        // Index 1 holds 4 and 3, both app-run, so click and double click carry -32768.
        assertButtonHolds(-32768, -32768, 0, 0);
        speechEngineReady();
        assertEquals("Group 2", spoken());
        // Group 3 is empty, so the run 1-2 starts again at its first group.
        clickUntilGroup("0");
        assertButtonHolds(-32768, 0, 0, 0);
        assertEquals("Group 1", spoken());
    }

    @Test
    public void openingTheButtonsSettingsStoresEmptyGroupsAsNoneAndMapsKeysToTheAppMode() {
        // Group index 1 holds 1001 on click, 1011 on double click and 3 on triple click before the
        // settings screen opens with firmware revision "6.6".
        SettingsStore.putString(app, address + "_CUSTOM", "1");
        SettingsStore.putString(app, address + "_CUSTOM1", "1001|1011|3|0");
        Intent settings = new Intent(app, FunctionActivity.class)
                .putExtra("extra_address", address).putExtra("extra_firmware_revision", "6.6");
        Robolectric.buildActivity(FunctionActivity.class, settings).setup();
        host.pump();
        // Normal mode: the play key becomes the app's own play function, the back key none.
        assertEquals("901|0|3|0", stored("_CUSTOM1"));
        assertButtonHolds(-32768, 0, -32768, 0);
        // Index 5 was never seeded, yet opening the settings screen stored it as four zeros.
        assertEquals("0|0|0|0", stored("_CUSTOM5"));

        // So a group with no functions yet can be switched to.
        app.sendBroadcast(new Intent("kr.co.brilarex.android.button.DEVICE.SET.GROUP")
                .putExtra("extra_address", address).putExtra("extra_group", 6));
        host.pump();
        // extra_group 6 selects index 5, whose all-zero functions reach the button unchanged.
        assertButtonHolds(0, 0, 0, 0);
        assertEquals("5", stored("_CUSTOM"));
    }

    @Test
    public void timeTriggersApplyTheirGroupWithVibrationAndRepeatOrEnd() throws Exception {
        // With this flag on, a group applied by a trigger also vibrates.
        SettingsStore.putBoolean(app, address + "_CUSTOM_SETTINGS_VIBRATION_NOTIFICATION", true);
        SettingsStore.putString(app, address + "_CUSTOM", "2");
        SettingsStore.putString(app, address + "_CUSTOM2", "41|0|0|0");
        CustomActivity activity = open();
        // Saving 7:30 repeating from group index 2 stores the trigger in slot 2 and schedules one
        // alarm; the current index is then moved to 0 so the alarm's switch back is visible.
        activity.findViewById(R.id.imagebutton_time).performClick();
        GroupTriggerTest.saveTime(7, 30, true);
        SettingsStore.putString(app, address + "_CUSTOM", "0");

        ShadowAlarmManager alarms = shadowOf(GroupTriggerTest.alarmManager());
        // Fires the one scheduled alarm directly, without waiting for 7:30.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        host.pump();
        assertButtonHolds(-32768, 0, 0, 0);
        assertEquals("2", stored("_CUSTOM"));
        // Three pulses for group 3.
        assertArrayEquals(new long[]{0, 75, 150, 75, 150, 75},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // A repeating trigger is set for the next day; a one-time trigger ends.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // After a repeating fire the stored trigger stays as it was.
        assertEquals("TIME_7|30|1|2", stored("_CUSTOM_GROUP_TRIGGER2"));
        // The third field becomes 0 so the next fire takes the one-time path.
        SettingsStore.putString(app, address + "_CUSTOM_GROUP_TRIGGER2", "TIME_7|30|0|2");
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        host.pump();
        assertEquals("", stored("_CUSTOM_GROUP_TRIGGER2"));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bluetoothAndWifiChangesApplyTheirTriggers() {
        // The slot 3 trigger wants "Car" connected and selects index 3; the slot 5 trigger wants
        // "Home" disconnected (0) and selects index 5.
        SettingsStore.putString(app, address + "_CUSTOM", "0");
        SettingsStore.putString(app, address + "_CUSTOM3", "3|0|0|0");
        SettingsStore.putString(app, address + "_CUSTOM5", "41|0|0|0");
        SettingsStore.putString(app, address + "_CUSTOM_GROUP_TRIGGER3", "BT_Car|1|3");
        SettingsStore.putString(app, address + "_CUSTOM_GROUP_TRIGGER5", "WIFI_Home|0|5");
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0A:0B:0C:0D:0E:0F");
        // The trigger matches the device by its name, "Car", not by its address.
        shadowOf(car).setName("Car");

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        host.pump();
        assertButtonHolds(-32768, 0, 0, 0);
        assertEquals("3", stored("_CUSTOM"));
        // No trigger for the car going away.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        host.pump();
        assertEquals("3", stored("_CUSTOM"));

        WifiInfo home = ShadowWifiInfo.newInstance();
        // WifiInfo reports SSIDs wrapped in quotes, while the trigger stores the bare name "Home".
        shadowOf(home).setSSID("\"Home\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        host.pump();
        // Connecting to "Home" changes nothing because its trigger fires only on disconnect.
        assertEquals("3", stored("_CUSTOM"));
        // The disconnect arrives as a CONNECTIVITY_ACTION of type Wi-Fi whose info is
        // DISCONNECTED, and that is what applies index 5.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false)));
        host.pump();
        assertButtonHolds(-32768, 0, 0, 0);
        assertEquals("5", stored("_CUSTOM"));
    }
}
