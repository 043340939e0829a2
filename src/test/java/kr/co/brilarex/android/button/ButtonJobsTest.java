/*
 * Robolectric tests that drive MainActivity and BleService through Host and a StubButton,
 * asserting on lists, dialogs, stored settings, broadcasts, notifications and alarms. setUp builds
 * a new Host, which resets static state and registers the service binder, stores normal (non-HID)
 * mode, launches the main screen and creates a click-type button. Most tests then call
 * host.connect to reach the connected state. Work queued on the main looper, or intents started
 * for the service, run only when a test calls host.pump, startNextService or await. Each test
 * therefore pumps after any action that crosses threads or sends intents.
 */
package kr.co.brilarex.android.button;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.brilarex.android.button.ble.BleReceiver;
import kr.co.brilarex.android.button.ble.BleService;
import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.settings.SettingsStore;
import kr.co.brilarex.android.button.stubs.StubButton;

/** The Bluetooth button jobs of the main screen, run as a user would with a stand-in button. */
@RunWith(RobolectricTestRunner.class)
public class ButtonJobsTest {
    /**
     * Settings key holding the address the app reconnects to; reading back an empty string means
     * no auto-connect is pending.
     */
    static final String AUTO_CONNECT = "AUTO_CONNECT_DEVICE_ADDRESS";
    Application app;
    /**
     * Rebuilt for every test; its constructor resets the app's static fields, so it must be
     * created before launch.
     */
    Host host;
    MainActivity activity;
    /**
     * Silent until host.connect calls advertise; the Host.CLICK name gives a click-type button
     * that the app's filter accepts.
     */
    StubButton button;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new Host(app);
        // Stored before launch so the screen starts in normal mode, where scanning and the found
        // list are shown.
        SettingsStore.putBoolean(app, "HID_MODE", false);
        activity = host.launch();
        button = new StubButton("00:11:22:33:44:55", Host.CLICK);
    }

    @Test
    public void tappingAFoundButtonConnectsItAndListsIt() throws Exception {
        host.connect(button);
        assertTrue(button.isConnected());
        // The tapped button leaves the found list as it joins the connected one.
        assertEquals(0, activity.foundAdapter.getCount());
        assertEquals(1, activity.connectedAdapter.getCount());
        // The service's foreground notification carries the connected button's address as its
        // text.
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals(button.getAddress(), shadowOf(notification).getContentText().toString());
    }

    @Test
    public void deviceTrafficReachesTheButtonAndEachReplyItsCallback() throws Exception {
        // Values the button returns for the battery and device information reads checked at the
        // end.
        button.setBatteryLevel(80).setManufacturerName("Maker").setSoftwareRevision("6.6").setModelNumber("M-1");
        host.connect(button);
        String address = button.getAddress();
        SettingsStore.putInt(app, address, 9); // a function option is stored, so the read packet is no first-time setup
        List<Object> replies = new ArrayList<>();
        // Expected bytes of a mode operation with these five arguments; the same five go to
        // startModeOperation below.
        byte[] packet = DevicePacket.encode(10, 1, 2, 3, 4);
        // All eight requests are queued before a single pump, and the asserts require the replies
        // to arrive in the order the calls were made.
        activity.startModeOperation(activity, address, p -> replies.add(p.toBytes()), true, 10, 1, 2, 3, 4);
        activity.requestReadSettings(activity, address, p -> replies.add(p.toBytes()));
        // The lambda ignores its argument and records the marker "103", so this write's callback
        // can be found by its position.
        activity.writeButtonSettings(activity, address, s -> replies.add("103"), null, true, null, null, null);
        activity.requestReadConfig(activity, address, s -> replies.add(s.serialize()));
        activity.requestReadBatteryLevel(activity, address, bytes -> replies.add(bytes));
        activity.requestReadManufacturerName(activity, address, bytes -> replies.add(new String(bytes)));
        activity.requestReadSoftwareRevision(activity, address, bytes -> replies.add(new String(bytes)), false);
        activity.requestReadModelNumber(activity, address, bytes -> replies.add(new String(bytes)));
        host.pump();

        // Config the button should hold after the write; it is compared both with the stub's
        // stored config and with what requestReadConfig returned.
        byte[] hidConfig = new ButtonSettings(false, true, false, true, 0, 0, 0, 0).serialize();
        // The stub keeps what was written, so reading the settings back returns the packet the
        // mode operation sent.
        assertArrayEquals(packet, button.getSettings());
        assertArrayEquals(hidConfig, button.getConfig());
        assertEquals(8, replies.size());
        assertArrayEquals(packet, (byte[]) replies.get(0));
        assertArrayEquals(packet, (byte[]) replies.get(1));
        assertEquals("103", replies.get(2));
        assertArrayEquals(hidConfig, (byte[]) replies.get(3));
        assertArrayEquals(new byte[]{80}, (byte[]) replies.get(4));
        assertEquals(Arrays.asList("Maker", "6.6", "M-1"), replies.subList(5, 8));
    }

    @Test
    public void pressesAreTimedIntoGesturesAndBroadcast() throws Exception {
        host.connect(button);
        List<Integer> gestures = new ArrayList<>();
        // The filter needs both the action and the category, because an intent matches only if the
        // filter lists every category it carries.
        IntentFilter filter = new IntentFilter("kr.co.brilarex.android.button.DEVICE");
        filter.addCategory("kr.co.brilarex.android.button");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                assertEquals(button.getAddress(), intent.getStringExtra("extra_address"));
                int status = intent.getIntExtra("extra_status", 0);
                // Statuses below 3 are dropped so only gesture codes count; by the final assert,
                // one to three clicks give 3 to 5 and a held press gives 6.
                if (status >= 3) gestures.add(status);
            }
        }, filter);
        // Each round sends that many quick clicks and waits for exactly one new gesture before the
        // next round, so the timer that groups clicks cannot merge two rounds.
        for (int clicks = 1; clicks <= 3; clicks++) {
            for (int i = 0; i < clicks; i++) {
                button.press();
                button.release();
            }
            int expected = clicks;
            // Copied into a local because the lambda needs an effectively final variable.
            await(() -> gestures.size() == expected);
        }
        // The press is held until its gesture arrives, so the long-press code comes from holding
        // alone, before any release.
        button.press();
        await(() -> gestures.size() == 4);
        button.release();
        assertEquals(Arrays.asList(3, 4, 5, 6), gestures);
    }

    @Test
    public void longPressAndOkWriteNormalModeAndDisconnect() throws Exception {
        host.connect(button);
        ListView connected = activity.findViewById(R.id.listview_connected_devices);
        // While an auto-connect address is stored, a long press only refuses.
        SettingsStore.putString(app, AUTO_CONNECT, button.getAddress());
        // Position 0 is the one connected button; no row view is passed.
        connected.getOnItemLongClickListener().onItemLongClick(connected, null, 0, 0);
        assertEquals(activity.getString(R.string.can_not_disconnect_device_during_auto_connection),
                ShadowToast.getTextOfLatestToast());
        // The refusal builds no dialog, so the field stays null.
        assertNull(activity.disconnectDialog);

        SettingsStore.putString(app, AUTO_CONNECT, null);
        connected.getOnItemLongClickListener().onItemLongClick(connected, null, 0, 0);
        // The dialog names the device as its name and address joined by " / ".
        assertEquals(Host.CLICK + " / " + button.getAddress(),
                ((TextView) activity.disconnectDialog.findViewById(R.id.textview_device)).getText().toString());
        activity.disconnectDialog.findViewById(R.id.button_ok).performClick();
        // The OK click queues a write and a disconnect, which run only once the service intents
        // are delivered.
        host.pump();

        // Normal-mode config written before disconnecting; it differs from the config in the write
        // test only in its first two flags.
        assertArrayEquals(new ButtonSettings(true, false, false, true, 0, 0, 0, 0).serialize(), button.getConfig());
        assertFalse(button.isConnected());
        assertEquals(0, activity.connectedAdapter.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_no_connected_devices).getVisibility());
        // The user's own disconnect starts no auto-connect.
        assertEquals("", SettingsStore.getString(app, AUTO_CONNECT));
    }

    @Test
    public void choosingFullModeStoresItAndDisconnectsButtons() throws Exception {
        host.connect(button);
        // The settings icon opens the app-mode dialog.
        activity.findViewById(R.id.imageview_settings).performClick();
        activity.appModeDialog.findViewById(R.id.button_full_mode).performClick();
        // Switching mode disconnects buttons through the service, so its intents must be delivered
        // before the checks.
        host.pump();

        // The mode check must now report full mode, the opposite of the HID_MODE false stored in
        // setUp.
        assertTrue(BluetoothHelper.isHidMode(app));
        assertFalse(activity.appModeDialog.isShowing());
        assertFalse(button.isConnected());
        assertEquals(0, activity.connectedAdapter.getCount());
        assertEquals(activity.getString(R.string.full_mode), ((TextView) activity.findViewById(R.id.textview_mode)).getText().toString());
        assertEquals(View.VISIBLE, activity.fullModeGuideLayout.getVisibility());
        assertEquals(View.GONE, activity.normalModeGuideLayout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_found_devices).getVisibility());
    }

    @Test
    public void bluetoothOffDropsButtonsAndOnLetsAScanRunAgain() throws Exception {
        host.connect(button);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is disabled before the state broadcast, so code reacting to the
        // broadcast finds Bluetooth off.
        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(adapterState(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF));
        host.pump();
        assertFalse(button.isConnected());
        assertEquals(0, activity.connectedAdapter.getCount());
        // The refresh icon stays visible so a scan can be requested again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageview_refresh).getVisibility());

        // A scan now asks to turn Bluetooth on; OK does.
        activity.findViewById(R.id.imageview_refresh).performClick();
        // The prompt may appear only after queued work has run, so the looper is idled until an
        // AlertDialog is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button must have enabled the adapter; the ON broadcast is then sent by the
        // test itself.
        assertTrue(adapter.isEnabled());
        app.sendBroadcast(adapterState(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON));
        host.pump();
        // Reconnecting goes through the full scan-and-tap path, which shows scanning works again
        // once Bluetooth is back.
        host.connect(button);
        assertTrue(button.isConnected());
    }

    @Test
    public void aDroppedButtonIsStoredRetriedAndConnectedAgain() throws Exception {
        host.connect(button);
        // The button breaks its link; the service learns of this only from the intent delivered
        // next.
        button.drop();
        startNextService(); // the service hears of the drop (action 4)
        // The dropped address becomes the stored auto-connect target.
        assertEquals(button.getAddress(), SettingsStore.getString(app, AUTO_CONNECT));
        Button hint = activity.findViewById(R.id.button_auto_connection);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(hint.getText().toString().endsWith("\n" + button.getAddress()));

        // A retry alarm must be scheduled; sending its PendingIntent does what the alarm manager
        // would do when it fires.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        // The hint's own request and the alarm's counted retry both reach the service; the first
        // connects, the second finds the button connected.
        host.pump();

        // The BUTTON log must show a connect attempt for this address numbered 1.
        assertTrue(ShadowLog.getLogsForTag("BUTTON").toString().contains("doConnect(" + button.getAddress() + ") 1 / "));
        assertTrue(button.isConnected());
        assertEquals(1, activity.connectedAdapter.getCount());
        // A successful reconnect clears the stored address, hides the hint and leaves no alarm
        // scheduled.
        assertEquals("", SettingsStore.getString(app, AUTO_CONNECT));
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aStatus133DropWithNoServiceInstanceStillTakesTheErrorPath() throws Exception {
        host.connect(button);
        ((App) app).setBleService(null);
        // The drop is delivered through the shadow GATT callback of the button's device with
        // status 133 and STATE_DISCONNECTED.
        shadowOf(button.getDevice()).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        host.pump();
        // The button still leaves the connected list.
        assertEquals(0, activity.connectedAdapter.getCount());
    }

    @Test
    public void eachTaskRemovalRegistersTheServiceReceiverAgain() throws Exception {
        // A second round shows that every removal registers the receiver again, not only the
        // first.
        for (int removal = 1; removal <= 2; removal++) {
            host.service.get().onTaskRemoved(null);
            host.pump();
            assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                    .anyMatch(wrapper -> wrapper.getBroadcastReceiver() instanceof BleReceiver));
        }
    }

    @Test
    public void tappingTheAutoConnectButtonStopsAutoConnect() throws Exception {
        host.connect(button);
        button.drop();
        startNextService();
        Button hint = activity.findViewById(R.id.button_auto_connection);
        hint.performClick();
        // Idling runs whatever the click queued before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", SettingsStore.getString(app, AUTO_CONNECT));
        assertEquals(View.GONE, hint.getVisibility());
        // Stopping auto-connect also leaves no retry alarm scheduled.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void connectionResultsMoveButtonsBetweenTheLists() throws Exception {
        // The handler is driven directly with built messages, so no service takes part.
        MainMessageHandler handler = new MainMessageHandler(activity);
        // Reporting the same device twice still gives one row, so the found list ignores
        // duplicates.
        activity.updateDeviceLists(button.getDevice(), false);
        activity.updateDeviceLists(button.getDevice(), false);
        assertEquals(1, activity.foundAdapter.getCount());

        handler.handleMessage(result(BleService.RESULT_CONNECTED));
        assertEquals(0, activity.foundAdapter.getCount());
        assertEquals(1, activity.connectedAdapter.getCount());

        handler.handleMessage(result(BleService.RESULT_DISCONNECTED));
        assertEquals(0, activity.connectedAdapter.getCount());

        activity.updateDeviceLists(button.getDevice(), false);
        // An error removes the button from the found list and shows the empty-list placeholder.
        handler.handleMessage(result(BleService.RESULT_ERROR));
        assertEquals(0, activity.foundAdapter.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_no_found_devices).getVisibility());
    }

    /**
     * Builds a result message with code 5, carrying the button's address and the given result code
     * in its data bundle.
     */
    private Message result(int code) {
        Message message = Message.obtain(null, 5);
        message.getData().putString("extra_device_address", button.getAddress());
        message.getData().putInt("extra_device_connection_result", code);
        return message;
    }

    /**
     * Intent shaped like the platform's adapter state broadcast, carrying the previous and the new
     * state.
     */
    private static Intent adapterState(int previous, int state) {
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state);
    }

    /** Runs the main looper, then delivers only the next intent started for the service. */
    private void startNextService() {
        // Queued looper work runs first, since the service intent to deliver may be started by it.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the next started intent is delivered, unlike host.pump, which drains them all;
        // later intents such as the hint's request stay queued.
        host.service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 100);
    }

    /** Runs the main looper until the condition holds, for at most 5 s of timer threads' work. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The 5 s deadline is wall-clock time because gestures and scans run on real timer threads
        // that idling the looper does not advance.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // A timeout fails the test with an AssertionError instead of hanging.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Sleeping gives those threads time to post their work before the next idle.
            Thread.sleep(10);
        }
    }
}
