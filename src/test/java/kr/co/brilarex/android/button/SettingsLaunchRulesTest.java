package kr.co.brilarex.android.button;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.settings.FunctionActivity;
import kr.co.brilarex.android.button.settings.FunctionRulesTest;
import kr.co.brilarex.android.button.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsLaunchRulesTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * The first-time key map follows firmware, app mode and locale, and the option it stores is
     * the one computeMode reads back from that key map, so the echo is not taken for a new button.
     */
    @Test
    public void connectByModeStoresTheOptionItsKeyMapReadsBackAs() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        MainActivity main = host.launch();
        List<byte[]> written = FunctionRulesTest.capture(main);
        Object[][] cases = {
                // firmware, HID mode, Korean, device name, stored option, key map
                {"1.0", true, false, "CODAClick", 5, new int[] {4, 233, 0, 0, 0}},
                {"1.0", true, false, "CODAWheel", 3, new int[] {8, 205, 181, 182, 0}},
                {"1.0", true, true, "CODAWheel", 10, new int[] {10, -32768, 181, 182, 205}},
                {"1.0", false, false, "CODAClick", 9, new int[] {10, -32768, -32768, -32768, -32768}},
                {"1.0", false, false, "CODAWheel", 10, new int[] {10, -32768, -32768, -32768, -32768}},
                {"0.5", true, false, "CODAClick", 7, new int[] {3, 0, 0, 0, 0}},
        };
        Locale locale = Locale.getDefault();
        try {
            for (Object[] c : cases) {
                SettingsStore.putBoolean(main, "HID_MODE", (Boolean) c[1]);
                Locale.setDefault((Boolean) c[2] ? Locale.KOREA : Locale.US);
                shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setName((String) c[3]);
                main.connectByMode(new Version((String) c[0]), ADDRESS);
                shadowOf(Looper.getMainLooper()).idle();
                int[] k = (int[]) c[5];
                String name = c[0] + " hid " + c[1] + " ko " + c[2] + " " + c[3];
                assertArrayEquals(name, DevicePacket.encode(k[0], k[1], k[2], k[3], k[4]), written.get(written.size() - 1));
                assertEquals(name, c[4], SettingsStore.getInt(main, ADDRESS));
                assertEquals(name, c[4], FunctionActivity.computeMode(main, ADDRESS, k[0], k[1], k[2], k[3], k[4]));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
