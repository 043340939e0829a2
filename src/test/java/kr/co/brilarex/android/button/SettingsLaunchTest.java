/*
 * Tests how a button's settings are opened from the main screen's connected list.
 * tapConnectedButton drives a Host: its first call launches the app in normal mode and connects a
 * StubButton, and later calls resume the main screen it left paused. Each call clicks the first
 * row, runs the pending work, pauses the screen and returns the intent that was started. The stub
 * keeps the packets written to it, so the tests compare its bytes with DevicePacket.encode. The
 * last test walks a table of cases through writeDefaultKeyMap and checks that computeMode reads
 * each stored option back.
 */
package kr.co.brilarex.android.button;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.settings.FunctionActivity;
import kr.co.brilarex.android.button.settings.FunctionRulesTest;
import kr.co.brilarex.android.button.settings.SettingsStore;
import kr.co.brilarex.android.button.stubs.StubButton;

@RunWith(RobolectricTestRunner.class)
public class SettingsLaunchTest {
    /**
     * One address serves three roles: the stub's address, the SettingsStore key the option is
     * stored under, and the address extra the intent must carry.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Taps the button in the connected list and returns the intent that opens its settings; the
     * main screen then pauses under them, as it does under any screen it opens. The first call
     * starts the app in normal mode and connects the button with firmware 1.0.
     */
    public static Intent tapConnectedButton(Host host, StubButton button) throws Exception {
        // host.main stays null until launch, so this branch runs once per Host. HID_MODE is
        // written before launch so the app starts in normal mode.
        if (host.main == null) {
            SettingsStore.putBoolean(host.app, "HID_MODE", false);
            host.launch();
            host.connect(button.setSoftwareRevision("1.0"));
        } else if (!host.main.get().isResumed()) {
            host.main.resume();
        }
        ListView connected = host.main.get().findViewById(R.id.listview_connected_devices);
        // Row 0 is the button connected on the first call.
        shadowOf(connected).performItemClick(0);
        // Runs the work the click set off, such as the key map write or the config read, before
        // main is paused and its started activity is read.
        host.pump();
        // Pausing matches main going under the screen it opened; the next call sees isResumed
        // false and resumes it.
        host.main.pause();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns
        // only the activity its own tap started.
        return shadowOf(host.main.get()).getNextStartedActivity();
    }

    /** A new button's settings match no option: its default key map is written, then its settings open. */
    @Test
    public void firstTapOnANewButtonWritesItsKeyMapAndOpensItsSettings() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        StubButton button = new StubButton(ADDRESS, Host.CLICK);
        Intent intent = tapConnectedButton(host, button);

        // Normal mode, firmware 0.6 or later, a click device: option 9 and its key map.
        assertArrayEquals(DevicePacket.encode(10, -32768, -32768, -32768, -32768), button.getSettings());
        assertEquals(9, SettingsStore.getInt(host.app, ADDRESS));
        assertEquals(FunctionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ADDRESS, intent.getStringExtra("extra_address"));
        assertEquals("1.0", intent.getStringExtra("extra_firmware_revision"));
        // The mode and long click extras carry the values that were just written to the button.
        assertEquals(10, intent.getIntExtra("extra_device_mode", 0));
        assertEquals(-32768, intent.getIntExtra("extra_device_long_click_key", 0));
        // A first tap opens the settings without reading the config record, so this extra is
        // absent.
        assertNull(intent.getByteArrayExtra("extra_device_config_byte_array"));
        assertTrue(((App) host.app).getRegisteredDevices().contains(ADDRESS));
    }

    /**
     * Later taps read the button's config record before the settings open, and a screen opened
     * with the config's enabled flag off writes it on first.
     */
    @Test
    public void laterTapsOpenTheSettingsWithTheConfigRecord() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        StubButton button = new StubButton(ADDRESS, Host.CLICK);
        // The first tap writes the key map and stores option 9, so the second tap is not treated
        // as a new button.
        tapConnectedButton(host, button);
        Intent intent = tapConnectedButton(host, button);

        assertEquals(FunctionActivity.class.getName(), intent.getComponent().getClassName());
        // Ten zero bytes are the stub's config as read, with the enabled flag off, and they are
        // passed on unchanged.
        assertArrayEquals(new byte[10], intent.getByteArrayExtra("extra_device_config_byte_array"));
        // Opening the screen with this intent sends the config write, and pump lets that write
        // reach the stub.
        FunctionActivity screen = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
        host.pump();
        assertTrue(ButtonSettings.fromBytes(button.getConfig()).isEnabled());
        assertTrue(((CheckBoxPreference) screen.findPreference("key_settings_checkbox_coda_click_custom")).isChecked());
    }

    /**
     * A mode write that waits for confirmation hands the button's echo to its caller as it is;
     * here an echo that matches no option still does not start the first-time setup.
     */
    @Test
    public void confirmedModeWriteHandsTheEchoToTheCaller() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        StubButton button = new StubButton(ADDRESS, Host.CLICK);
        tapConnectedButton(host, button);
        // A one-slot array lets the lambda, which can capture only effectively final locals, hand
        // the packet out.
        DevicePacket[] echo = new DevicePacket[1];
        // true makes the write wait for the button's echo. The values 1 to 5 match no option, so a
        // first-time key map would replace them if the echo were taken for a new button.
        host.main.get().startModeOperation(host.main.get(), ADDRESS, packet -> echo[0] = packet, true, 1, 2, 3, 4, 5);
        host.pump();

        // The echo reaches the callback unchanged, and the stub still holds the same bytes, so no
        // default key map was written over them.
        assertArrayEquals(DevicePacket.encode(1, 2, 3, 4, 5), echo[0].toBytes());
        assertArrayEquals(DevicePacket.encode(1, 2, 3, 4, 5), button.getSettings());
    }

    /**
     * The first-time key map follows firmware, app mode and locale, and the option it stores is
     * the one computeMode reads back from that key map, so the echo is not taken for a new button.
     */
    @Test
    public void writeDefaultKeyMapStoresTheOptionItsKeyMapReadsBackAs() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        MainActivity main = host.launch();
        // capture collects every packet main sends from here on, so its last entry is the key map
        // written by the latest case.
        List<byte[]> written = FunctionRulesTest.capture(main);
        // Each row fixes the app mode, locale and device name, then writes the default key map for
        // that firmware. For example, row four (1.0, normal mode, click device) must write 10 and
        // four -32768 values and store option 9, as the first-tap test does.
        Object[][] cases = {
                // firmware, HID mode, Korean, device name, stored option, key map
                {"1.0", true, false, Host.CLICK, 5, new int[] {4, 233, 0, 0, 0}},
                {"1.0", true, false, Host.WHEEL, 3, new int[] {8, 205, 181, 182, 0}},
                {"1.0", true, true, Host.WHEEL, 10, new int[] {10, -32768, 181, 182, 205}},
                {"1.0", false, false, Host.CLICK, 9, new int[] {10, -32768, -32768, -32768, -32768}},
                {"1.0", false, false, Host.WHEEL, 10, new int[] {10, -32768, -32768, -32768, -32768}},
                {"0.5", true, false, Host.CLICK, 7, new int[] {3, 0, 0, 0, 0}},
        };
        // The default locale is shared by the whole JVM, so it is saved here and restored in
        // finally even when an assertion fails.
        Locale locale = Locale.getDefault();
        try {
            for (Object[] c : cases) {
                SettingsStore.putBoolean(main, "HID_MODE", (Boolean) c[1]);
                Locale.setDefault((Boolean) c[2] ? Locale.KOREA : Locale.US);
                // The name the shadow device reports decides whether the click or the wheel key
                // map is used.
                shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setName((String) c[3]);
                main.writeDefaultKeyMap(new Version((String) c[0]), ADDRESS);
                // Runs the work writeDefaultKeyMap posted to the main looper, so the packet is in
                // the captured list before it is read.
                shadowOf(Looper.getMainLooper()).idle();
                int[] k = (int[]) c[5];
                // Labels each assertion with its row, such as "1.0 hid true ko false" and the
                // device name, so a failure points to its case.
                String name = c[0] + " hid " + c[1] + " ko " + c[2] + " " + c[3];
                assertArrayEquals(name, DevicePacket.encode(k[0], k[1], k[2], k[3], k[4]), written.get(written.size() - 1));
                assertEquals(name, c[4], SettingsStore.getInt(main, ADDRESS));
                // computeMode reads the five values back. It must give the option that was stored,
                // or the button's echo of this key map would be taken for a new button.
                assertEquals(name, c[4], FunctionActivity.computeMode(main, ADDRESS, k[0], k[1], k[2], k[3], k[4]));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
