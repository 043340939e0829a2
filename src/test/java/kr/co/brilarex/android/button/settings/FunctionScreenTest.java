/*
 * Tests FunctionActivity, the per-button option screen. Taps write mode packets to a stub button
 * and store an option index, and the menu leads to the device info screen. The options and their
 * texts change with app mode, device name and locale, and guide dialogs show according to the
 * firmware revision until they are put away. The static helpers tap, shown and option work on the
 * preference list as the user sees it, and DeviceInfoTest shares them.
 */
package kr.co.brilarex.android.button.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.SettingsLaunchTest;
import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.settings.custom.CustomActivity;
import kr.co.brilarex.android.button.stubs.StubButton;

@RunWith(RobolectricTestRunner.class)
public class FunctionScreenTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /** Taps a preference's row in the screen's list, as a finger does. */
    static void tap(PreferenceActivity screen, Preference preference) {
        // Idling first lets pending list updates settle, so the position matches the rows on
        // screen; a preference that is not shown gives position -1.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        int position = shown(screen).indexOf(preference);
        list.performItemClick(null, position, position);
    }

    /**
     * Returns the adapter's items in display order after idling the main looper; they include rows
     * that are not checkboxes, such as the description.
     */
    static List<Object> shown(PreferenceActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i));
        return items;
    }

    /**
     * Options are looked up by the suffix after "key_settings_checkbox_", the 22-character prefix
     * that optionsFollowModeDeviceKindAndLocale strips again.
     */
    static CheckBoxPreference option(PreferenceActivity screen, String key) {
        return (CheckBoxPreference) screen.findPreference("key_settings_checkbox_" + key);
    }

    /**
     * A tapped option is stored and written to the button, and the echo checks it; the compatible
     * app option then opens its screen, while a long press on custom applies it without opening.
     */
    @Test
    public void tappingAnOptionWritesItAndTheEchoChecksIt() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        StubButton button = new StubButton(ADDRESS, Host.CLICK);
        FunctionActivity screen = Robolectric.buildActivity(FunctionActivity.class,
                SettingsLaunchTest.tapConnectedButton(host, button)).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        // The compatible app option is sent as mode 3 with zero values but stored as option 7, so
        // the packet mode and the stored index differ.
        tap(screen, option(screen, "compatible_app"));
        host.pump();
        assertArrayEquals(DevicePacket.encode(3, 0, 0, 0, 0), button.getSettings());
        assertEquals(7, SettingsStore.getInt(screen, ADDRESS));
        assertTrue(option(screen, "compatible_app").isChecked());
        assertFalse(option(screen, "coda_click_custom").isChecked());
        // getNextStartedActivity removes the intent it returns, so the later null check only sees
        // starts made after this one.
        assertEquals(CompatibleAppActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        ListView list = screen.getListView();
        int custom = shown(screen).indexOf(option(screen, "custom"));
        // Calling the list's long-click listener directly acts as the long press; custom is sent
        // as mode 10 and stored as option 8.
        list.getOnItemLongClickListener().onItemLongClick(list, null, custom, custom);
        host.pump();
        // The packet is decoded from the stub's stored settings, and only its mode is compared.
        assertEquals(10, DevicePacket.fromBytes(button.getSettings()).getMode());
        assertEquals(8, SettingsStore.getInt(screen, ADDRESS));
        assertTrue(option(screen, "custom").isChecked());
        assertFalse(option(screen, "compatible_app").isChecked());
        assertNull(shadow.getNextStartedActivity());
    }

    /** The menu opens the device info with the button's address and firmware, and closes the screen. */
    @Test
    public void menuOpensDeviceInfoAndFinishes() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        FunctionActivity screen = Robolectric.buildActivity(FunctionActivity.class,
                SettingsLaunchTest.tapConnectedButton(host, new StubButton(ADDRESS, Host.CLICK))).setup().get();

        // clickMenuItem returns whether the screen handled the item, so both menu ids must be
        // handled.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.settings));
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(ADDRESS, info.getStringExtra("extra_address"));
        // The expected firmware is the revision the stub button reports through the connection
        // that tapConnectedButton makes.
        assertEquals("1.0", info.getStringExtra("extra_firmware_revision"));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.finish));
        assertTrue(screen.isFinishing());
    }

    /**
     * With every guide of the main screen put away for good, the next start of the app with one
     * connected button opens its settings at once, and Back from them closes the app as well.
     */
    @Test
    public void backFromSettingsOpenedAtStartClosesTheApp() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        // The first run connects the button and shows both main-screen guides, which are put away
        // before the main activity is destroyed.
        SettingsLaunchTest.tapConnectedButton(host, new StubButton(ADDRESS, Host.CLICK));
        host.main.get().findViewById(R.id.button_guide_do_not_show_again).performClick();
        host.main.get().findViewById(R.id.button_connection_guide_in_normal_mode_do_not_show_again).performClick();
        host.main.stop().destroy();
        // On relaunch the main activity starts the function screen itself; pausing it lets it
        // leave the screen before the result comes back.
        Activity main = host.launch();
        host.main.pause();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FunctionActivity screen = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();

        screen.onBackPressed();
        // Back reports RESULT_OK with extra_finish set, and feeding that result to the main
        // activity makes it finish too.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("extra_finish", false));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(main.isFinishing());
    }

    /**
     * Which options show, and the description, follow the app mode, the device kind and the
     * locale, and so do the titles of the click and wheel options.
     */
    @Test
    public void optionsFollowModeDeviceKindAndLocale() throws Exception {
        // A title id of 0 expects no coda_ option at all, as in the first case, where the US
        // locale in HID mode lists google_now_with_music_control instead.
        Object[][] cases = {
                // HID mode, device name, Korean, options shown in order, description, title of the click or wheel option
                {true, Host.CLICK, false, "google_now_with_music_control compatible_app custom camera_shutter_1",
                        R.string.settings_function_description_music_control_with_coda_click_in_hid_mode, 0},
                {true, Host.CLICK, true, "coda_click_custom compatible_app custom camera_shutter_1",
                        R.string.settings_function_description_music_control_with_coda_click_in_hid_mode,
                        R.string.settings_checkbox_title_coda_click_custom_hid},
                {true, Host.WHEEL, true, "camera_shutter_1 compatible_app custom coda_wheel_custom",
                        R.string.settings_function_description_music_control_with_coda_wheel_in_hid_mode_ko,
                        R.string.settings_checkbox_title_coda_wheel_custom_ko_hid},
                {false, Host.CLICK, false, "compatible_app custom coda_click_custom",
                        R.string.settings_function_description_music_control, R.string.settings_checkbox_title_coda_click_custom},
                {false, Host.WHEEL, true, "compatible_app custom coda_wheel_custom",
                        R.string.settings_function_description_voice_dial_and_music_control,
                        R.string.settings_checkbox_title_coda_wheel_custom_ko},
        };
        Host host = new Host(RuntimeEnvironment.getApplication());
        // The default locale is saved and restored in finally, because Locale.setDefault changes
        // it for the whole JVM and for later tests.
        Locale locale = Locale.getDefault();
        try {
            for (Object[] c : cases) {
                SettingsStore.putBoolean(host.app, "HID_MODE", (Boolean) c[0]);
                // The device kind comes from the name that the shadow Bluetooth adapter reports
                // for the address.
                shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setName((String) c[1]);
                Locale.setDefault((Boolean) c[2] ? Locale.KOREA : Locale.US);
                // Each case builds a fresh screen, so the options are chosen from that case's
                // settings when the screen is created.
                FunctionActivity screen = Robolectric.buildActivity(FunctionActivity.class,
                        new Intent(host.app, FunctionActivity.class).putExtra("extra_address", ADDRESS)
                                .putExtra("extra_firmware_revision", "1.0")).setup().get();
                List<String> keys = new ArrayList<String>();
                String title = null;
                for (Object item : shown(screen)) {
                    if (!(item instanceof CheckBoxPreference)) continue;
                    // Strips the 22-character "key_settings_checkbox_" prefix, leaving keys such
                    // as "compatible_app"; only checkbox rows count as options.
                    keys.add(((Preference) item).getKey().substring(22));
                    // Keeps the title of the last coda_ option; each case shows at most one.
                    if (keys.get(keys.size() - 1).startsWith("coda_")) title = ((Preference) item).getTitle().toString();
                }
                // The case's values label each assertion, so a failure names its row.
                String name = Arrays.toString(c);
                assertEquals(name, c[3], String.join(" ", keys));
                assertEquals(name, screen.getString((Integer) c[4]),
                        screen.findPreference("key_settings_function_description").getSummary().toString());
                assertEquals(name, (Integer) c[5] == 0 ? null : screen.getString((Integer) c[5]), title);
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Opens a FunctionActivity for the test address with the given firmware revision, without
     * connecting a button.
     */
    static FunctionActivity open(Host host, String firmware) {
        return Robolectric.buildActivity(FunctionActivity.class, new Intent(host.app, FunctionActivity.class)
                .putExtra("extra_address", ADDRESS).putExtra("extra_firmware_revision", firmware)).setup().get();
    }

    /** In Korean, firmware below 2 shows the recall guide on each opening until it is put away for good. */
    @Test
    @Config(qualifiers = "ko")
    public void recallGuideShowsUntilDoNotShowAgain() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        open(host, "1.0");
        open(host, "1.0");
        // Both openings show the recall dialog, so two dialogs are counted and the latest is the
        // second.
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(host.app.getString(R.string.guide_for_recall_title), shadowOf(guide).getTitle());

        guide.findViewById(R.id.button_do_not_show_again).performClick();
        assertFalse(guide.isShowing());
        // After "do not show again", a third opening shows nothing new, so the count stays at 2.
        open(host, "1.0");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** Outside HID mode, firmware 2 or later shows the HID-mode guide once. */
    @Test
    public void hidModeGuideShowsOnceOutsideHidMode() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        // The guide needs HID mode off and a firmware revision of at least 2, here "2.0".
        SettingsStore.putBoolean(host.app, "HID_MODE", false);
        open(host, "2.0");
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.guide_for_hid_mode),
                ((TextView) guide.findViewById(R.id.textview_message)).getText().toString());

        // Pressing OK alone puts the guide away, so the second opening leaves the shown count at
        // 1.
        guide.findViewById(R.id.button_ok).performClick();
        assertFalse(guide.isShowing());
        open(host, "2.0");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
