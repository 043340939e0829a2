/*
 * Drives the settings screen for one connected button, reached from the function screen's menu,
 * against stub buttons. Address and firmware summaries show at once, while tapped rows read their
 * values from the button only after the host pumps pending work. A checkbox kept per button
 * decides whether that button's drop plays the disconnection sound. openDeviceInfo is the shared
 * path both tests use to reach the screen.
 */
package kr.co.brilarex.android.button.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.SettingsLaunchTest;
import kr.co.brilarex.android.button.function.SoundPlayer;
import kr.co.brilarex.android.button.stubs.StubButton;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /** The device info screen, as the function screen's menu opens it for a connected button. */
    static SettingsActivity openDeviceInfo(Host host, StubButton button) throws Exception {
        FunctionActivity screen = Robolectric.buildActivity(FunctionActivity.class,
                SettingsLaunchTest.tapConnectedButton(host, button)).setup().get();
        // Clicking the menu item only records the start intent; the settings screen is then built
        // from that recorded intent.
        shadowOf(screen).clickMenuItem(R.id.settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Address and firmware show at once; manufacturer, model and battery are read from the button on a tap. */
    @Test
    public void tapsReadManufacturerModelAndBatteryFromTheButton() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        StubButton button = new StubButton(ADDRESS, Host.CLICK).setManufacturerName("Maker Co")
                .setModelNumber("MB-2").setBatteryLevel(80);
        SettingsActivity info = openDeviceInfo(host, button);

        assertEquals(ADDRESS, info.findPreference("key_settings_device_address").getSummary());
        assertEquals("1.0", info.findPreference("key_settings_software_revision").getSummary());
        // Each row holds a preference key suffix and the expected summary; a battery level of 80
        // shows as "80%".
        String[][] reads = {{"manufacturer_name", "Maker Co"}, {"model_number", "MB-2"}, {"battery_level", "80%"}};
        for (String[] read : reads) {
            FunctionScreenTest.tap(info, info.findPreference("key_settings_" + read[0]));
            // The summary is checked only after pumping, so the button's reply to the tap has
            // arrived.
            host.pump();
            assertEquals(read[1], info.findPreference("key_settings_" + read[0]).getSummary().toString());
        }
    }

    /** The disconnection sound is kept per button, and plays when that button drops only while it is on. */
    @Test
    public void disconnectionSoundPlaysWhenTheButtonDropsOnlyIfChecked() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        StubButton button = new StubButton(ADDRESS, Host.CLICK);
        // A second connected button lets the test show that only the chosen button's drop counts.
        StubButton other = new StubButton("00:11:22:33:44:66", Host.CLICK);
        // The app mode is stored before launch, so the launched app starts outside HID mode.
        SettingsStore.putBoolean(host.app, "HID_MODE", false);
        host.launch();
        host.connect(button.setSoftwareRevision("1.0"));
        host.connect(other);
        SettingsActivity info = openDeviceInfo(host, button);
        // The private SoundPool is read by reflection so its shadow can report which resources
        // were played.
        SoundPool sounds = ReflectionHelpers.getField(SoundPlayer.getInstance(host.app), "soundPool");

        FunctionScreenTest.tap(info, info.findPreference("key_settings_checkbox_disconnection_notification"));
        assertTrue(SettingsStore.getBoolean(info, ADDRESS + "_SETTINGS_DISCONNECTION_NOTIFICATION"));
        // Dropping the other button first must not play the sound, because the setting is stored
        // under this button's address only.
        other.drop();
        host.pump();
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.disconnected));
        button.drop();
        host.pump();
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.disconnected));
    }
}
