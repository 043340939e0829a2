/*
 * Robolectric tests of two tool screens, each started by an explicit intent after a StubButton is
 * connected through SettingsLaunchTest.tapConnectedButton. The factory reset screen writes a
 * config to the button and then closes. The EMC test screen sends mode 3 packets on the main
 * looper while its toggle is on. Results are read from the byte arrays the StubButton received,
 * compared with ButtonSettings.serialize or decoded with DevicePacket.fromBytes.
 */
package kr.co.brilarex.android.button.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.SettingsLaunchTest;
import kr.co.brilarex.android.button.ble.BleLog;
import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.stubs.StubButton;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /** The explicit intent, with its extras, that starts one of the tool screens for the button. */
    static Intent toolIntent(Host host, Class<? extends Activity> screen) {
        // Resolving the intent proves the screen is declared in the app's package; otherwise the
        // test fails here rather than during the build.
        Intent intent = new Intent().setClassName(host.app.getPackageName(), screen.getName())
                .putExtra("extra_address", ADDRESS).putExtra("extra_device_name", Host.CLICK);
        assertNotNull(host.app.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    /** The reset writes the HID-mode config to the button, then says so and closes. */
    @Test
    public void factoryResetWritesTheHidModeConfigAndCloses() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        StubButton button = new StubButton(ADDRESS, Host.CLICK);
        SettingsLaunchTest.tapConnectedButton(host, button);
        Activity reset = Robolectric.buildActivity(FactoryResetActivity.class,
                toolIntent(host, FactoryResetActivity.class)).setup().get();
        // The title joins the device name extra and the address with " / ".
        assertEquals(Host.CLICK + " / " + ADDRESS, reset.getTitle().toString());

        reset.findViewById(R.id.button_factory_reset).performClick();
        host.pump();
        // The reset's bytes are checked in the button's config, not in its settings packet.
        assertArrayEquals(new ButtonSettings(false, true, false, true, 0, 0, 0, 0).serialize(), button.getConfig());
        assertEquals(reset.getString(R.string.factory_reset_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
    }

    /**
     * While the toggle is on, mode-3 packets with a rising sequence go to the button, each request
     * and answer shown in hex; off ends the loop.
     */
    @Test
    public void emcTestLoopsRisingModePacketsWhileOn() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        StubButton button = new StubButton(ADDRESS, Host.CLICK);
        SettingsLaunchTest.tapConnectedButton(host, button);
        Activity emc = Robolectric.buildActivity(EMCTestActivity.class, toolIntent(host, EMCTestActivity.class)).setup().get();
        TextView status = emc.findViewById(R.id.textview_status);

        emc.findViewById(R.id.togglebutton_emc_test).performClick();
        // The first packet, sequence 0, is already shown when the click returns, before any looper
        // task runs.
        assertEquals(BleLog.toHexString(DevicePacket.encode(3, 0, 0, 0, 0), false), status.getText().toString());
        // The loop never rests, so the main looper runs a bounded number of steps.
        for (int step = 0; step < 200; step++) shadowOf(Looper.getMainLooper()).runOneTask();
        // After 200 tasks at least three packets have gone out, and the first and fourth values
        // both carry the same sequence.
        DevicePacket last = DevicePacket.fromBytes(button.getSettings());
        assertEquals(3, last.getMode());
        assertTrue(last.getValueOne() >= 3);
        assertEquals(last.getValueOne(), last.getValueFour());

        emc.findViewById(R.id.togglebutton_emc_test).performClick();
        host.pump();
        // The last sequence sent before the toggle went off is shown in hex with all four values
        // equal to it.
        int sequence = DevicePacket.fromBytes(button.getSettings()).getValueOne();
        assertEquals(BleLog.toHexString(DevicePacket.encode(3, sequence, sequence, sequence, sequence), false),
                status.getText().toString());
        // A further pump sends nothing new, so the loop has ended.
        host.pump();
        assertEquals(sequence, DevicePacket.fromBytes(button.getSettings()).getValueOne());
    }
}
