/*
 * Reads and seeds boolean settings in the default shared preferences. setDefaultBoolean writes
 * only when the key is absent, so a stored user choice is never replaced, and it commits
 * synchronously. getBoolean returns false for a null or empty key, a missing key or any failure.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsPrefs {
    public static void setDefaultBoolean(Context context, String key, boolean value) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (!prefs.contains(key)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, value);
                editor.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        boolean result = false;

        try {
            if (key != null && key.length() > 0) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                result = prefs.getBoolean(key, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
