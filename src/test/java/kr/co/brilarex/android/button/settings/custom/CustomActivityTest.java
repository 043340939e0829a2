/*
 * Tests CustomActivity, where each gesture of one button (click, double click and triple click)
 * gets a function per group, together with its settings screen, the app picker and RunAction's key
 * codes. Each test launches the host first and then opens the screen for ADDRESS through open,
 * which keeps the controller so a test can pause and resume the screen. Installed apps and device
 * features are set up through Robolectric's package manager and camera shadows before the screen
 * opens, because the lists are built from them.
 */
package kr.co.brilarex.android.button.settings.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.function.buttoncall.ButtonCallActivity;
import kr.co.brilarex.android.button.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
    /**
     * All settings keys for this button start with this address, so another address sees none of
     * them.
     */
    static final String ADDRESS = "C0:FF:EE:00:00:06";
    Host host;
    ActivityController<CustomActivity> controller;

    @Before
    public void start() throws Exception {
        host = new Host(RuntimeEnvironment.getApplication());
        host.launch();
    }

    /**
     * Builds, starts and resumes the screen with a device name and an address, and stores the
     * controller for later lifecycle calls.
     */
    CustomActivity open() {
        Intent intent = new Intent(host.app, CustomActivity.class)
                .putExtra("extra_device_name", "Button").putExtra("extra_address", ADDRESS);
        controller = Robolectric.buildActivity(CustomActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * text reads a view of an activity, and text2 reads the same kind of view inside a list row.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text2(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Lists the function types of an adapter's items in order; every item must be a RunAction, or
     * the cast throws.
     */
    static List<Integer> types(Adapter adapter) {
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) types.add(((RunAction) adapter.getItem(i)).getType());
        return types;
    }

    /**
     * Returns the first row of the given type, or null when the list has none.
     */
    static RunAction item(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RunAction action = (RunAction) list.getAdapter().getItem(i);
            if (action.getType() == type) return action;
        }
        return null;
    }

    /** Clicks the settings icon of a function's row, as the list draws it. */
    static void clickSettingsIcon(ListView list, int type) {
        // getView is asked for a fresh row with no recycled view, so the click reaches the
        // listener the adapter binds to that row's icon; every row of the type is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RunAction) list.getAdapter().getItem(i)).getType() == type) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.imageview_settings).performClick();
            }
        }
    }

    /**
     * Registers a package with a label and an 8 by 8 bitmap icon, so the screen and the picker can
     * show both for it.
     */
    static PackageInfo install(ShadowPackageManager packages, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        packages.setUnbadgedApplicationIcon(packageName, new BitmapDrawable(
                RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        return info;
    }

    @Test
    public void groupShowsLabelFunctionsAndNickNameAndSavesTypedNickName() {
        // The stored group index 2 is shown as "Group 3", and the nick name key carries the same
        // index 2.
        SettingsStore.putString(host.app, ADDRESS + "_CUSTOM", "2");
        SettingsStore.putString(host.app, ADDRESS + "_CUSTOM2", "3|0|41|0");
        SettingsStore.putString(host.app, ADDRESS + "_CUSTOM_GROUP_NICK_NAME2", "Work");
        CustomActivity activity = open();

        assertEquals("Group 3", text(activity, R.id.textview_group));
        assertEquals("Work", text(activity, R.id.edittext_group_nick_name));
        assertEquals(activity.getString(R.string.custom_as_current_time), text(activity, R.id.button_click));
        assertEquals(activity.getString(R.string.custom_select_function), text(activity, R.id.button_double_click));
        assertEquals(activity.getString(R.string.custom_as_find_my_phone), text(activity, R.id.button_triple_click));

        CustomEditText nickName = activity.findViewById(R.id.edittext_group_nick_name);
        View groupLabel = activity.findViewById(R.id.textview_group);
        nickName.requestFocus();
        nickName.setText("Home");
        // Typing alone saves the nick name, before any done or back key is pressed.
        assertEquals("Home", SettingsStore.getString(host.app, ADDRESS + "_CUSTOM_GROUP_NICK_NAME2"));
        // The "done" key and the back key both hand the focus back to the group label.
        nickName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(groupLabel.isFocused());
        nickName.requestFocus();
        nickName.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(groupLabel.isFocused());
    }

    @Test
    public void gestureOpensFunctionListsOfThePhonesFeaturesAndCompatibleApps() {
        // Two apps register receivers for the same button action, one with a plain bitmap icon and
        // one with an adaptive icon, so both kinds of icon must load in the compatible list.
        ShadowPackageManager packages = shadowOf(host.app.getPackageManager());
        install(packages, "com.example.player", "Player");
        ComponentName receiver = new ComponentName("com.example.player", "com.example.player.ButtonReceiver");
        packages.addReceiverIfNotPresent(receiver);
        packages.addIntentFilterForReceiver(receiver, new IntentFilter("kr.co.brilarex.android.button.DEVICE.2"));
        // A second app whose icon is an adaptive icon, as on current devices.
        install(packages, "com.example.zoom", "Zoom");
        BitmapDrawable layer = new BitmapDrawable(host.app.getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
        packages.setUnbadgedApplicationIcon("com.example.zoom", new AdaptiveIconDrawable(layer, layer));
        ComponentName zoom = new ComponentName("com.example.zoom", "com.example.zoom.ButtonReceiver");
        packages.addReceiverIfNotPresent(zoom);
        packages.addIntentFilterForReceiver(zoom, new IntentFilter("kr.co.brilarex.android.button.DEVICE.2"));
        CustomActivity activity = open();

        activity.findViewById(R.id.button_double_click).performClick();
        // The first tap on a gesture selects it and shows the function lists.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_function).getVisibility());
        assertTrue(activity.findViewById(R.id.button_double_click).isSelected());
        ListView defaults = activity.findViewById(R.id.listview_custom_default);
        List<Integer> types = types(defaults.getAdapter());
        // With no features set, types 3, 1001 and 1013 must be present.
        assertTrue(types.contains(3) && types.contains(1001) && types.contains(1013));
        // No camera, no flash: those functions are left out; HID mode lists its keys, not 901-906.
        assertFalse(types.contains(21) || types.contains(22) || types.contains(24) || types.contains(901));
        ListView compatible = activity.findViewById(R.id.listview_custom_compatible_app);
        assertEquals(View.VISIBLE, compatible.getVisibility());
        RunAction app = (RunAction) compatible.getAdapter().getItem(0);
        // Each compatible app's title is its label followed by " 2", and its subtitle is its
        // package name.
        assertEquals(2, compatible.getAdapter().getCount());
        assertEquals(2001, app.getType());
        assertEquals("Player 2", app.getTitle());
        assertEquals("com.example.player", app.getSubtitle());
        assertEquals("Zoom 2", ((RunAction) compatible.getAdapter().getItem(1)).getTitle());
        // The same gesture again closes the lists.
        activity.findViewById(R.id.button_double_click).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_function).getVisibility());

        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Pausing and resuming rebuilds the function list, so the new camera and flash features
        // show without reopening the screen.
        controller.pause().resume();
        types = types(defaults.getAdapter());
        // With camera, flash and one back-facing camera, types 21, 24 and 25 appear, while 22 and
        // 23 still stay out.
        assertTrue(types.contains(21) && types.contains(24) && types.contains(25));
        assertFalse(types.contains(22) || types.contains(23));
    }

    @Test
    public void settingsIconsOpenButtonCallSettingsAndTheAppPicker() throws Exception {
        // A memo app with a launcher activity is installed, so the app picker has a known row to
        // choose.
        ShadowPackageManager packages = shadowOf(host.app.getPackageManager());
        install(packages, "com.example.memo", "Memo");
        ComponentName launcher = new ComponentName("com.example.memo", "com.example.memo.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        CustomActivity activity = open();
        // Selecting the click gesture first opens the lists whose settings icons are clicked
        // below.
        activity.findViewById(R.id.button_click).performClick();
        ListView defaults = activity.findViewById(R.id.listview_custom_default);

        // Earlier starts are cleared, so the next started intent is the one the settings icon
        // causes.
        shadowOf(host.app).clearNextStartedActivities();
        clickSettingsIcon(defaults, 51);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ButtonCallActivity.class.getName(), started.getComponent().getClassName());
        PreferenceActivity callSettings = Robolectric.buildActivity(ButtonCallActivity.class, started).setup().get();
        // Outside Korea the navigation option is taken off the screen.
        assertEquals(null, callSettings.findPreference("key_button_call_checkbox_foreground_navigation_app"));
        assertTrue(callSettings.findPreference("key_button_call_checkbox_speakerphone").isEnabled());

        // Function 101's settings icon opens the app picker rather than a screen.
        clickSettingsIcon(defaults, 101);
        // The picker appears only after work the test waits for: up to 100 rounds of a 20 ms sleep
        // and a main-looper idle, about two seconds, until RunAppActions.appDialog is set.
        Dialog picker = null;
        for (int i = 0; i < 100 && picker == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            picker = RunAppActions.appDialog;
        }
        assertTrue(picker.isShowing());
        ListView apps = picker.findViewById(R.id.listview_app_list);
        int memo = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("com.example.memo".equals(((AppInfo) apps.getAdapter().getItem(i)).getPackageName())) memo = i;
        }
        // Choosing the memo row stores its package under the key for function 101 and closes the
        // picker.
        apps.performItemClick(null, memo, memo);
        assertEquals("com.example.memo", SettingsStore.getString(host.app, "CUSTOM_AS_RUN_APP_PACKAGE_NAME0"));
        assertFalse(picker.isShowing());
        // The row's title then gains the app's label in parentheses.
        assertEquals(activity.getString(R.string.custom_as_run_app_1) + " (Memo)", item(defaults, 101).getTitle());
    }

    @Test
    public void settingsMenuOpensTheVibrationSettingOfThisButton() {
        CustomActivity activity = open();
        shadowOf(host.app).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.custom_settings);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(CustomSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ADDRESS, started.getStringExtra("extra_address"));

        // The settings screen is built from the intent the menu started, so it receives this
        // button's address.
        CustomSettingsActivity settings = Robolectric.buildActivity(CustomSettingsActivity.class, started).setup().get();
        CheckBoxPreference vibration = (CheckBoxPreference) settings.findPreference("key_settings_checkbox_group_alarm_vibration_notification");
        assertFalse(vibration.isChecked());
        ListView list = settings.getListView();
        // The vibration checkbox is the first row; clicking it checks the box and saves the
        // setting under this button's address, leaving another address unset.
        list.performItemClick(null, 0, 0);
        assertTrue(vibration.isChecked());
        assertTrue(SettingsStore.getBoolean(host.app, ADDRESS + "_CUSTOM_SETTINGS_VIBRATION_NOTIFICATION"));
        assertFalse(SettingsStore.getBoolean(host.app, "C0:FF:EE:00:00:07_CUSTOM_SETTINGS_VIBRATION_NOTIFICATION"));
    }

    @Test
    public void keyCodesPerFunction() {
        // Functions the app runs itself (1-1000) and compatible apps make the button send -32768,
        // the key functions their key codes, none and unknown codes nothing (0).
        int[][] codes = {{0, 0}, {1, -32768}, {41, -32768}, {1000, -32768}, {2001, -32768}, {1001, 205},
                {1002, 181}, {1003, 182}, {1004, 183}, {1005, 233}, {1006, 234}, {1011, 548}, {1012, 48},
                {1013, 547}, {1007, 0}, {2000, 0}};
        for (int[] code : codes) assertEquals("function " + code[0], code[1], RunAction.getKeyCode(code[0]));
    }
}
