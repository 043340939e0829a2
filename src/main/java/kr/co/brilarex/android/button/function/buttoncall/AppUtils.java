/*
 * Static helpers for checking processes and installed packages, vibrating, showing a toast and
 * opening a store page. findRunningProcess and isAppRunning share one cached ActivityManager, and
 * both vibration helpers share one cached Vibrator. Each cache is filled from the Context of the
 * first call that needs it and is then kept for the life of the class. Failures in the process and
 * package lookups are logged and turned into null or false rather than thrown. launchApp builds on
 * isAppRunning and starts an app only when it is not already in the foreground.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.Iterator;

public class AppUtils {
    private static Vibrator vibrator = null;
    private static ActivityManager activityManager = null;
    private static PackageManager packageManager = null;

    /**
     * Returns the first name from processNames that matches a foreground process. If the
     * foreground process being examined is the platform's in-call UI or phone process, a second
     * scan accepts any listed process whose importance is background or better. Returns null when
     * nothing matches or the scan throws.
     */
    public static String findRunningProcess(Context context, String[] processNames) {
        try {
            if (activityManager == null) {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }

            Iterator<ActivityManager.RunningAppProcessInfo> iterator =
                    activityManager.getRunningAppProcesses().iterator();

            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = iterator.next();

                if (processInfo != null && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String name : processNames) {
                        if (processInfo.processName.equals(name)) {
                            return name;
                        }
                    }

                    // Reached only after no listed name matched this foreground process, so a
                    // listed app sitting behind the call screen can still be found.
                    if (processInfo.processName.equals("com.android.incallui")
                            || processInfo.processName.equals("com.android.phone")) {
                        Iterator<ActivityManager.RunningAppProcessInfo> runningIterator =
                                activityManager.getRunningAppProcesses().iterator();

                        while (runningIterator.hasNext()) {
                            ActivityManager.RunningAppProcessInfo runningInfo = runningIterator.next();

                            if (runningInfo != null) {
                                for (String name : processNames) {
                                    if (runningInfo.processName.equals(name)
                                            && runningInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                                        return name;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static void vibrate(Context context, int duration) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        vibrator.vibrate(duration);
    }

    /**
     * Builds a one-shot pattern of count pulses whose entries alternate off and on times, with no
     * wait before the first pulse. For count 2, interval 50 and duration 50 the array is [0, 50,
     * 50, 50]. Counts outside 1 to 5 vibrate nothing.
     */
    public static void vibratePattern(Context context, int count, int interval, int duration) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (count >= 1 && count <= 5) {
            long[] pattern = new long[count * 2];

            for (int index = 0; index < pattern.length - 1; index += 2) {
                if (index == 0) {
                    pattern[index] = 0;
                } else {
                    pattern[index] = interval;
                }

                pattern[index + 1] = duration;
            }

            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(pattern, -1);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Scans the installed applications for an exact package name match; any failure reports false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }

            Iterator<ApplicationInfo> iterator =
                    packageManager.getInstalledApplications(
                            PackageManager.GET_META_DATA
                    ).iterator();

            while (iterator.hasNext()) {
                if (iterator.next().packageName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * A null or empty name opens nothing; otherwise a market details URI is viewed, so whichever
     * app handles that scheme opens.
     */
    public static void openMarketPage(Context context, String packageName) {
        if (packageName != null && packageName.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * Stops at the first process whose name equals packageName and reports whether that one
     * process is in the foreground. A match at a lower importance still returns false, as do no
     * match and an exception.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        try {
            if (activityManager == null) {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }

            Iterator<ActivityManager.RunningAppProcessInfo> iterator =
                    activityManager.getRunningAppProcesses().iterator();

            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = iterator.next();

                if (processInfo != null && processInfo.processName.equals(packageName)) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }

                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Starts the package's launch intent only when isAppRunning reports it is not in the
     * foreground, and returns true once startActivity returns. An app already in front, or any
     * exception from the lookup or the start, gives false.
     */
    public static boolean launchApp(Context context, String packageName) {
        try {
            if (!isAppRunning(context, packageName)) {
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
