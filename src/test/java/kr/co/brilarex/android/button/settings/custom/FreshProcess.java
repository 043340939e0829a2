package kr.co.brilarex.android.button.settings.custom;

import java.lang.reflect.Field;

import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.ProgressOverlayDialog;
import kr.co.brilarex.android.button.ble.AlarmHelper;
import kr.co.brilarex.android.button.ble.BleServiceReceiver;
import kr.co.brilarex.android.button.function.ButtonFunctionHandler;
import kr.co.brilarex.android.button.settings.SettingsStore;

/**
 * Robolectric keeps the app's classes loaded from one test to the next, while each test gets a new
 * Application. This drops the static caches this paths hold of the last process's objects
 * (preferences, system services, dialogs), as a new process would start without them.
 */
final class FreshProcess {
    static void reset() throws Exception {
        clear(SettingsStore.class, "prefs", "boolCache", "intCache", "longCache", "stringCache");
        clear(AppUtils.class, "packageManager", "wifiManager", "vibrator");
        clear(RunAppActions.class, "packageManager", "appDialog");
        clear(AlarmHelper.class, "alarmManager");
        clear(CustomGroupAlarmActivity.class, "alarmAdapter", "timeDialog", "deviceDialog");
        clear(BleServiceReceiver.class, "appState", "wifiSsid");
        clear(ButtonFunctionHandler.class, "tts");
        clear(ProgressOverlayDialog.class, "instance");
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
