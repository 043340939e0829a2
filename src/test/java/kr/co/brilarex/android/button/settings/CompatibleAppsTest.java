/*
 * Runs the compatible-apps screen and its help dialogs against VendorServer. Each test installs
 * REMOTE, an app with a receiver of the button broadcast and an 8 by 8 bitmap icon, and points the
 * support and store URLs at the server. The screen lists installed receivers first, then
 * recommended apps fetched from the server. Their titles are saved in SettingsStore as a
 * "|package:title" list and their icons under the cache directory, and a stored time decides when
 * to fetch again. Loading runs on AsyncTask threads, so await polls the main looper, and busy
 * checks the progress overlay.
 */
package kr.co.brilarex.android.button.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.ProgressOverlayDialog;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.settings.custom.CustomActivity;
import kr.co.brilarex.android.button.stubs.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class CompatibleAppsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String REMOTE = "com.example.remote";
    private Application app;
    private VendorServer server;
    /**
     * Saved at construction so tearDown can restore it after the test that switches to Korean.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // A fresh process of the app, with its manifest's permissions.
        app = new Host(RuntimeEnvironment.getApplication()).app;
        // Stopped in tearDown; some tests stop it earlier to prove that no request is needed.
        server = new VendorServer();
        // Both URLs send the app's requests to the local server.
        SettingsStore.putString(app, "SUPPORT_SERVER_URL", server.supportUrl());
        SettingsStore.putString(app, "APP_STORE_URL", server.storeUrl());
        // An installed app with a receiver of the button's click broadcast (and of button 1's).
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = REMOTE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = REMOTE;
        info.applicationInfo.nonLocalizedLabel = "Remote Shot";
        pm.installPackage(info);
        ComponentName receiver = new ComponentName(REMOTE, REMOTE + ".ButtonReceiver");
        // Icon 1 resolves to the bitmap added below, so the row icon is a BitmapDrawable.
        pm.addReceiverIfNotPresent(receiver).icon = 1;
        pm.addDrawableResolution(REMOTE, 1, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        IntentFilter filter = new IntentFilter("kr.co.brilarex.android.button.DEVICE");
        // Also receives button 1's action, which the help for button 1 on the custom screen relies
        // on.
        filter.addAction("kr.co.brilarex.android.button.DEVICE.1");
        pm.addIntentFilterForReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        server.stop();
        Locale.setDefault(locale);
    }

    private ActivityController<CompatibleAppActivity> open() {
        Intent intent = new Intent(app, CompatibleAppActivity.class).putExtra("extra_address", ADDRESS);
        // setup runs create, start and resume, so the first load has already begun when this
        // returns.
        return Robolectric.buildActivity(CompatibleAppActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds; AsyncTask work runs on its own threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, before the assert below fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The progress overlay is up while the recommended list loads. */
    private static boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so a dismissed overlay reads as not busy.
        return dialog instanceof ProgressOverlayDialog && dialog.isShowing();
    }

    private static String titles(CompatibleAppActivity activity) {
        StringBuilder sb = new StringBuilder();
        ListView list = activity.findViewById(R.id.listview_compatible_app);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates a fresh row each time, so titles reflect the adapter's
            // current data.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textview_name);
            // Each title ends with ';', giving strings such as "Remote Shot;Title A;".
            sb.append(name.getText()).append(';');
        }
        return sb.toString();
    }

    private static Bitmap icon(Activity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        ImageView icon = list.getAdapter().getView(row, null, list).findViewById(R.id.imageview_icon);
        // The cast needs every row icon to be a BitmapDrawable, so the adaptive-icon row also
        // checks that the icon was turned into a bitmap.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    private static AlertDialog clickHelp(Activity activity, int listId, int row) throws InterruptedException {
        // The latest dialog outlives earlier clicks, so waiting for a different one is what shows
        // a new dialog opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = activity.findViewById(listId);
        list.getAdapter().getView(row, null, list).findViewById(R.id.imageview_help).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textview_message)).getText().toString();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4 by 4 PNG served as a recommended app's icon.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void setOnline(boolean online) {
        // A null active network is how the screen sees no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void installedAppIsListedAndTappingItChoosesItForOption7() throws Exception {
        // A second app, whose launcher icon is an adaptive icon as on current devices.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.zoom";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Zoom Shutter";
        pm.installPackage(info);
        ComponentName receiver = new ComponentName(info.packageName, info.packageName + ".ButtonReceiver");
        pm.addReceiverIfNotPresent(receiver).icon = 1;
        BitmapDrawable layer = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
        // Both layers share one 108 by 108 bitmap; the row must still show a bitmap icon.
        pm.addDrawableResolution(info.packageName, 1, new AdaptiveIconDrawable(layer, layer));
        // Registers only the main broadcast action, unlike REMOTE.
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("kr.co.brilarex.android.button.DEVICE"));
        CompatibleAppActivity activity = open().get();
        // The server has no recommended apps, so only installed receivers remain once loading
        // ends.
        await(() -> !busy());
        // The app's own receiver of the broadcast is left out.
        assertEquals("Remote Shot;Zoom Shutter;", titles(activity));
        assertNotNull(icon(activity, R.id.listview_compatible_app, 0));
        assertNotNull(icon(activity, R.id.listview_compatible_app, 1));

        ((ListView) activity.findViewById(R.id.listview_compatible_app)).performItemClick(null, 0, 0);
        // Tapping an installed row stores its package under the address's _COMPATIBLE_APP key.
        assertEquals(REMOTE, SettingsStore.getString(app, ADDRESS + "_COMPATIBLE_APP"));

        Intent intent = new Intent(app, FunctionActivity.class).putExtra("extra_address", ADDRESS)
                .putExtra("extra_firmware_revision", "1.0");
        // The firmware revision extra is passed along with the address the screen needs.
        FunctionActivity function = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
        CheckBoxPreference option7 = (CheckBoxPreference) function.findPreference("key_settings_checkbox_compatible_app");
        // Option 7's summary names the chosen app by its label.
        assertEquals("Remote Shot", option7.getSummaryOn().toString());
    }

    @Test
    public void recommendedAppsAreScrapedCachedForTheNextVisitAndOpenTheMarket() throws Exception {
        // Comma-separated, with spaces, in the order the list shows them.
        server.compatibleApps = "com.example.a, com.example.b";
        server.addApp("com.example.a", "Title A", png());
        server.addApp("com.example.b", "Title B", png());
        ActivityController<CompatibleAppActivity> first = open();
        List<String> seen = new ArrayList<>();
        ((ListView) first.get().findViewById(R.id.listview_compatible_app)).getAdapter().registerDataSetObserver(
                new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        // Records the titles after every change to catch the moment B's title is
                        // still loading.
                        seen.add(titles(first.get()));
                    }
                });
        await(() -> !busy());
        assertEquals("Remote Shot;Title A;Title B;", titles(first.get()));
        // Shows that titles arrive one at a time: A is filled in while B still reads as loading.
        assertTrue(seen.toString(), seen.contains("Remote Shot;Title A;" + app.getString(R.string.loading) + ";"));
        assertNotNull(icon(first.get(), R.id.listview_compatible_app, 2));
        // Saved in server order, each entry as "|package:title".
        assertEquals("|com.example.a:Title A|com.example.b:Title B", SettingsStore.getString(app, "COMPATIBLE_APP_LIST"));
        // B's icon file is the last one written; waiting for it keeps destroy from cutting the
        // write short.
        await(() -> new File(app.getCacheDir(), "com.example.b").length() > 0);
        first.pause().stop().destroy();

        // The next visit, within the week, shows the saved titles and icons without the network.
        server.stop();
        CompatibleAppActivity second = open().get();
        await(() -> titles(second).equals("Remote Shot;Title A;Title B;"));
        // No overlay, because the saved list is within the week and needs no fetch.
        assertFalse(busy());
        assertNotNull(icon(second, R.id.listview_compatible_app, 1));

        ((ListView) second.findViewById(R.id.listview_compatible_app)).performItemClick(null, 1, 1);
        Intent market = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Row 1 is Title A, a recommended app, so it opens its market page.
        assertEquals("market://details?id=com.example.a", market.getDataString());
        // Tapping a recommended row does not choose it; the key stays empty.
        assertEquals("", SettingsStore.getString(app, ADDRESS + "_COMPATIBLE_APP"));
    }

    @Test
    public void offlineVisitOnlyWarnsAndTheNextOnlineVisitFetches() throws Exception {
        server.compatibleApps = "com.example.a";
        server.addApp("com.example.a", "Title A", png());
        setOnline(false);
        ActivityController<CompatibleAppActivity> controller = open();
        // Offline on open: only a toast, the installed row, and no overlay.
        assertEquals(app.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertEquals("Remote Shot;", titles(controller.get()));
        assertFalse(busy());
        ShadowToast.reset();
        // Refreshing offline warns again and leaves the refresh-once flag unset.
        shadowOf(controller.get()).clickMenuItem(R.id.compatible_app_refresh);
        assertEquals(app.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertEquals("Remote Shot;", titles(controller.get()));
        assertFalse(SettingsStore.getBoolean(app, "COMPATIBLE_APP_REFRESH_ONCE"));

        setOnline(true);
        // Going online and resuming fetches the list, and the flag is set once it has loaded.
        controller.pause().resume();
        await(() -> titles(controller.get()).equals("Remote Shot;Title A;"));
        assertTrue(SettingsStore.getBoolean(app, "COMPATIBLE_APP_REFRESH_ONCE"));

        // Refreshing again takes the store entries off the list view while it fetches them anew.
        shadowOf(controller.get()).clickMenuItem(R.id.compatible_app_refresh);
        // Right after refresh only the installed row is left, until the fetch puts Title A back.
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.listview_compatible_app)).getCount());
        await(() -> titles(controller.get()).equals("Remote Shot;Title A;") && !busy());
    }

    @Test
    public void helpFromACompatibleRowAndACustomRowComesFromTheServer() throws Exception {
        // Help is keyed by package, button number and language: "0" in English, "1" in Korean.
        server.addHelp(REMOTE, "0", "en", "Press to take a picture.");
        server.addHelp(REMOTE, "1", "ko", "Korean help for button 1");
        CompatibleAppActivity activity = open().get();
        await(() -> !busy());
        AlertDialog help = clickHelp(activity, R.id.listview_compatible_app, 0);
        assertEquals("Remote Shot", shadowOf(help).getTitle().toString());
        assertEquals("Press to take a picture.", message(help));
        // The OK button closes the help dialog.
        help.findViewById(R.id.button_ok).performClick();
        assertFalse(help.isShowing());

        // Korean default, so the custom screen's row for button 1 picks the "ko" help, titled with
        // the button number.
        Locale.setDefault(Locale.KOREAN);
        Intent intent = new Intent(app, CustomActivity.class).putExtra("extra_address", ADDRESS);
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
        help = clickHelp(custom, R.id.listview_custom_compatible_app, 0);
        assertEquals("Remote Shot 1", shadowOf(help).getTitle().toString());
        assertEquals("Korean help for button 1", message(help));
    }

    @Test
    public void builtInCustomHelpShowsWithoutTheNetwork() throws Exception {
        // With no network and no server, help can only come from the app's own resources.
        setOnline(false);
        server.stop();
        Intent intent = new Intent(app, CustomActivity.class).putExtra("extra_address", ADDRESS);
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
        // The second default row is the current-time function.
        AlertDialog help = clickHelp(custom, R.id.listview_custom_default, 1);
        assertEquals(app.getString(R.string.help_custom_as_current_time), message(help));
    }

    @Test
    public void weeklyRefreshReplacesTheSavedListAndAStoredMinusOneOnlySavesTheTime() throws Exception {
        // Last week's list was B and D; the server now drops B, keeps D under a new title and adds A.
        server.compatibleApps = "com.example.d, com.example.a";
        server.addApp("com.example.a", "Title A", png());
        server.addApp("com.example.d", "Delta Cam: Pro Shutter", png());
        long day = 24L * 60 * 60 * 1000;
        long sixDaysAgo = System.currentTimeMillis() - 6 * day;
        // Refreshed before, last six days ago, so this first visit is still within the week.
        SettingsStore.putBoolean(app, "COMPATIBLE_APP_REFRESH_ONCE", true);
        SettingsStore.putLong(app, "COMPATIBLE_APP_CURRENT_TIME_TO_REFRESH_EVERY_WEEK", sixDaysAgo);
        SettingsStore.putString(app, "COMPATIBLE_APP_LIST", "|com.example.b:Title B|com.example.d:Title D");
        ActivityController<CompatibleAppActivity> controller = open();
        // The saved B and D are shown unchanged and nothing is fetched.
        await(() -> titles(controller.get()).equals("Remote Shot;Title B;Title D;"));
        assertFalse(busy());
        // The stored time is left as it was when no fetch happens.
        assertEquals(sixDaysAgo, SettingsStore.getLong(app, "COMPATIBLE_APP_CURRENT_TIME_TO_REFRESH_EVERY_WEEK"));

        // Now eight days ago, past a week, so the next resume fetches.
        SettingsStore.putLong(app, "COMPATIBLE_APP_CURRENT_TIME_TO_REFRESH_EVERY_WEEK", sixDaysAgo - 2 * day);
        controller.pause().resume();
        // The overlay is up at once, before the fetch completes.
        assertTrue(busy());
        await(() -> !busy());
        // B is dropped, D takes its new title and A is added, in server order.
        assertEquals("Remote Shot;Delta Cam: Pro Shutter;Title A;", titles(controller.get()));
        // The saved title keeps its own colon, so reading back must split only at the first colon
        // after the package.
        assertEquals("|com.example.d:Delta Cam: Pro Shutter|com.example.a:Title A",
                SettingsStore.getString(app, "COMPATIBLE_APP_LIST"));
        // The time is renewed to within the last day: now minus six days plus five is one day ago.
        assertTrue(SettingsStore.getLong(app, "COMPATIBLE_APP_CURRENT_TIME_TO_REFRESH_EVERY_WEEK") > sixDaysAgo + 5 * day);

        // The next visit reads the list back from the cache, titles whole.
        server.stop();
        // With -1 stored and the server down, resuming reads the saved list and only records a new
        // time.
        SettingsStore.putLong(app, "COMPATIBLE_APP_CURRENT_TIME_TO_REFRESH_EVERY_WEEK", -1);
        controller.pause().resume();
        assertFalse(busy());
        await(() -> titles(controller.get()).equals("Remote Shot;Delta Cam: Pro Shutter;Title A;"));
        assertTrue(SettingsStore.getLong(app, "COMPATIBLE_APP_CURRENT_TIME_TO_REFRESH_EVERY_WEEK") > sixDaysAgo + 5 * day);
    }

    @Test
    public void savedListIsReadBackInOrderWithoutRepeatingInstalledApps() throws Exception {
        SettingsStore.putBoolean(app, "COMPATIBLE_APP_REFRESH_ONCE", true);
        SettingsStore.putLong(app, "COMPATIBLE_APP_CURRENT_TIME_TO_REFRESH_EVERY_WEEK", System.currentTimeMillis());
        // REMOTE is in the saved list but installed as well.
        SettingsStore.putString(app, "COMPATIBLE_APP_LIST", "|com.example.c:Title C|" + REMOTE + ":Remote Shot|com.example.b:Title B");
        CompatibleAppActivity activity = open().get();
        // REMOTE appears once, as the installed row, and the saved entries follow in saved order,
        // C before B.
        await(() -> titles(activity).equals("Remote Shot;Title C;Title B;"));
    }
}
