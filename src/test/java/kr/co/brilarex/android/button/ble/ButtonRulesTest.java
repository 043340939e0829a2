/*
 * Tests the scan job and the rules the button jobs rely on. Each test gets a fresh Host in normal
 * mode and a BleButton whose listener is a dynamic proxy that records method names in calls. The
 * ButtonDevice proxy answers every call with null. The timing tests feed press and release events
 * with real sleeps between them, then read the gestures from calls with the raw press and release
 * entries removed. The auto-connect tests drive AutoConnectManager directly and read the started
 * services from the application's shadow.
 */
package kr.co.brilarex.android.button.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.BluetoothHelper;
import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.settings.SettingsStore;
import kr.co.brilarex.android.button.stubs.StubButton;

/** The scan job, and the rules the button jobs rest on: click timing, the name filter, the auto-connect cap. */
@RunWith(RobolectricTestRunner.class)
public class ButtonRulesTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    Application app;
    Host host;
    /** Listener calls of a BleButton, in order, from whichever thread made them. */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    BleButton button;
    ButtonDevice device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new Host(app);
        SettingsStore.putBoolean(app, "HID_MODE", false);
        // Each listener call only appends its method name, so the tests check the kind and order
        // of calls, not their arguments.
        button = new BleButton((BleDeviceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BleDeviceListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        device = (ButtonDevice) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ButtonDevice.class}, (proxy, method, args) -> null);
    }

    @Test
    public void refreshListsEachSupportedButtonOnceAndTheSpinnerEndsWithTheScan() throws Exception {
        MainActivity activity = host.launch();
        StubButton stub = new StubButton(ADDRESS, Host.CLICK);
        StubButton other = new StubButton("00:11:22:33:44:66", "Headset");
        View refresh = activity.findViewById(R.id.imageview_refresh);
        View spinner = activity.findViewById(R.id.progressbar_found_devices);
        // After the tap, the refresh icon hides and the spinner shows until the scan ends.
        refresh.performClick();
        host.pump();
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // The scan starts on a timer thread.
        long end = System.currentTimeMillis() + 5000;
        while (stub.advertise() == 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        // After the loop sees a non-zero result, the stub advertises once more, yet it must still
        // appear in the list only once.
        stub.advertise();
        // This device has an unsupported name, so the name filter keeps it out of the list.
        other.advertise();
        host.pump();
        ListView found = activity.findViewById(R.id.listview_found_devices);
        // One row: the stub advertised at least twice and the other device was filtered out.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(stub.getDevice(), found.getAdapter().getItem(0));

        // The scan's 30 s timeout ends it.
        new StopScanTask(host.service.get().scanner).run();
        // Once the stop task has run, no LE scan callback remains registered with the adapter.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.INVISIBLE, spinner.getVisibility());
    }

    @Test
    public void pressesWithinTheirWindowsMakeOneGesture() throws Exception {
        // Two press-release pairs with no wait between them make a double click.
        events(1, 0, 0, 0, 1, 0, 0, 0);
        // The gesture is reported later, from another thread, so the test polls for up to 3 s.
        long end = System.currentTimeMillis() + 3000;
        while (gestures().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(Arrays.asList("onButtonDoubleClicked"), gestures());
    }

    @Test
    public void aReleaseLaterThanItsWindowDropsTheSequence() throws Exception {
        // The first release is due within 200 ms of the first press, the second within 600 ms.
        events(1, 260, 0, 0);
        // The second release comes 650 ms after the presses, which is past 600 ms. The final 400
        // ms gives any late report time to appear before the check.
        events(1, 0, 0, 0, 1, 650, 0, 400);
        assertEquals(Collections.emptyList(), gestures());
    }

    @Test
    public void fourClicksMakeNoGesture() throws Exception {
        // Four quick clicks, then 400 ms for any late report before the check.
        events(1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 400);
        assertEquals(Collections.emptyList(), gestures());
    }

    @Test
    public void aHeldPressIsOneLongPressAndItsReleaseNoClick() throws Exception {
        // The press is held for 1500 ms and then released. Only the long press is reported, and
        // the release adds no click.
        events(1, 1500, 0, 400);
        assertEquals(Arrays.asList("onButtonLongPressed"), gestures());
    }

    @Test
    public void onlyTheExactSupportedNamesPass() {
        assertTrue(BluetoothHelper.isSupportedDeviceName(Host.CLICK));
        // Matching is exact: a different case, a trailing space and null all fail.
        assertFalse(BluetoothHelper.isSupportedDeviceName(Host.CLICK.toLowerCase()));
        assertFalse(BluetoothHelper.isSupportedDeviceName(Host.CLICK + " "));
        assertFalse(BluetoothHelper.isSupportedDeviceName(null));
    }

    @Test
    public void retriesStopAtTheDailyCap() {
        AutoConnectManager manager = ((App) app).getAutoConnectManager();
        SettingsStore.putString(app, "AUTO_CONNECT_DEVICE_ADDRESS", ADDRESS);
        // The cap is set to 2 by hand so that three retries go past it.
        manager.maxAttemptsPerDay = 2;
        manager.retryConnect();
        manager.retryConnect();
        manager.retryConnect();

        // Only the first two retries start the service, each with action 2 and the stored address.
        for (int i = 0; i < 2; i++) {
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(2, start.getIntExtra("extra_action", 0));
            assertEquals(ADDRESS, start.getStringExtra("extra_address"));
        }
        // The third retry starts nothing and clears the stored address.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("", SettingsStore.getString(app, "AUTO_CONNECT_DEVICE_ADDRESS"));
    }

    @Test
    public void theCapIsOneDayOverTheMeasuredAttemptPlusTwoSeconds() throws Exception {
        AutoConnectManager manager = ((App) app).getAutoConnectManager();
        manager.markAttemptStart();
        manager.markAttemptEnd();
        // With almost no time between start and end, the cap is 14400 a day, which is 86,400,000 /
        // 6000, one attempt every 6 s.
        assertEquals(14400, manager.maxAttemptsPerDay);

        manager.markAttemptStart();
        Thread.sleep(1100);
        manager.markAttemptEnd();
        // A 1100 ms attempt plus 2 s allows at most 86,400,000 / 3100 = 27870 a day. The lower
        // bound of 24000 leaves room for the measured time to reach 1600 ms.
        assertTrue(manager.maxAttemptsPerDay <= 86400000 / 3100);
        assertTrue(manager.maxAttemptsPerDay >= 86400000 / 3600);
    }

    /** Sends each event (1 pressed, 0 released) and then waits the number of ms that follows it. */
    private void events(int... eventsAndWaits) throws InterruptedException {
        // Reads the arguments in pairs: the even index is the event and the next one is the wait.
        // An odd-length list throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < eventsAndWaits.length; i += 2) {
            button.dispatchEvent(device, eventsAndWaits[i]);
            Thread.sleep(eventsAndWaits[i + 1]);
        }
    }

    private List<String> gestures() {
        // The copy is a snapshot, so calls that arrive from other threads afterwards do not change
        // it. removeAll drops every press and release entry, which leaves only the gestures.
        List<String> gestures = new ArrayList<>(calls);
        gestures.removeAll(Arrays.asList("onButtonPressed", "onButtonReleased"));
        return gestures;
    }
}
