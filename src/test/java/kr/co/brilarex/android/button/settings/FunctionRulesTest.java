/*
 * Round-trips each function option through the packet that FunctionActivity.applyBehavior sends
 * and FunctionActivity.computeMode decodes, both in and out of HID mode. The capture helper swaps
 * MainActivity's service messenger for one on the main looper, so packets land in a list only when
 * that looper is idled.
 */
package kr.co.brilarex.android.button.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.ble.DevicePacket;

@RunWith(RobolectricTestRunner.class)
public class FunctionRulesTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Every option's mode packet, as applyBehavior writes it, reads back through computeMode as
     * that option; outside HID mode the HID-only tuples of options 2 to 6 read back as none.
     */
    @Test
    public void computeModeReadsBackEveryOptionApplyBehaviorWrites() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        // Capture is installed on the launched main activity before any option is applied, so
        // every packet sent lands in the list.
        List<byte[]> written = capture(host.launch());
        FunctionActivity screen = Robolectric.buildActivity(FunctionActivity.class,
                new Intent(host.app, FunctionActivity.class).putExtra("extra_address", ADDRESS)
                        .putExtra("extra_firmware_revision", "1.0")).setup().get();
        for (boolean hid : new boolean[] {true, false}) {
            SettingsStore.putBoolean(screen, "HID_MODE", hid);
            for (int option = 0; option < 11; option++) {
                // The option is stored first for this address, as a tap would store it, and
                // computeMode is given the same screen and address.
                SettingsStore.putInt(screen, ADDRESS, option);
                screen.applyBehavior(option, false);
                // Delivers the queued message to the capturing handler; only then is the newest
                // packet at the end of the list.
                shadowOf(Looper.getMainLooper()).idle();
                DevicePacket p = DevicePacket.fromBytes(written.get(written.size() - 1));
                // For example, outside HID mode option 4 must read back as -1, while option 7
                // reads back as 7 in both modes.
                int expected = !hid && option >= 2 && option <= 6 ? -1 : option;
                assertEquals("hid " + hid + " option " + option, expected, FunctionActivity.computeMode(screen,
                        ADDRESS, p.getMode(), p.getValueOne(), p.getValueTwo(), p.getValueThree(), p.getValueFour()));
            }
        }
    }

    /** Replaces the service's messenger with one that keeps the 101 packets MainActivity sends. */
    public static List<byte[]> capture(MainActivity main) {
        final List<byte[]> written = new ArrayList<byte[]>();
        ReflectionHelpers.setField(main, "serviceMessenger", new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            // Only messages with what 101 are kept; other messages are consumed and dropped, and
            // the returned list keeps growing after this method returns.
            if (msg.what == 101) written.add(msg.getData().getByteArray("extra_device_byte_array"));
            return true;
        })));
        return written;
    }
}
