/*
 * Schedules and cancels one-shot wake-up broadcast alarms keyed by a device address, an action and
 * an index. Both public methods build the same PendingIntent: the action becomes the intent
 * action, the address and index become extras, and checksum supplies the request code. Because of
 * this, a releaseAlarm call with the same three values matches and cancels the alarm that setAlarm
 * scheduled. The AlarmManager is fetched lazily and cached in a static field that both methods
 * share.
 */
package kr.co.brilarex.android.button.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmHelper {
    /**
     * Filled on the first call of either public method, using the context that call passes in.
     */
    private static AlarmManager alarmManager = null;

    // Request code built from the bytes of address and action plus the index
    private static int checksum(String address, String action, int index) {
        // Adds up the bytes of both strings and then adds the index. For example, address "AB" (65
        // + 66) with a null action and index 2 gives 133. A null string contributes nothing.
        int result = 0;
        try {
            if (address != null) {
                byte[] bytes = address.getBytes();
                for (int i = 0; i < address.length(); ++i)
                    result += bytes[i];
            }
            if (action != null) {
                byte[] bytes = action.getBytes();
                for (int i = 0; i < action.length(); ++i)
                    result += bytes[i];
            }
            result += index;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Rebuilds the exact PendingIntent that setAlarm would create, so the cancel reaches the
     * alarm already scheduled.
     */
    public static void releaseAlarm(Context context, String address, String action, int index) {
        if (alarmManager == null)
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int checksum = checksum(address, action, index);
        Intent alarmIntent = new Intent(action);
        alarmIntent.putExtra("extra_address", address);
        alarmIntent.putExtra("extra_alarm_index", index);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, checksum, alarmIntent,
                PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(pendingIntent);
        BleLog.logDebug("[BleAlarmManager] [" + checksum + "] releaseAlarm(" + action + ", " + index + ")");
    }

    public static void setAlarm(Context context, String address, String action, int index, long millis) {
        if (alarmManager == null)
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int checksum = checksum(address, action, index);
        Intent alarmIntent = new Intent(action);
        alarmIntent.putExtra("extra_address", address);
        alarmIntent.putExtra("extra_alarm_index", index);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, checksum, alarmIntent,
                PendingIntent.FLAG_ONE_SHOT);
        // Cancelling first drops any earlier alarm with the same request code and intent, so only
        // the new trigger time remains.
        alarmManager.cancel(pendingIntent);
        // Uses wall-clock time plus the delay with RTC_WAKEUP. For example, a millis value of
        // 60000 fires one minute from now and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pendingIntent);
        BleLog.logDebug("[BleAlarmManager] [" + checksum + "] setAlarm(" + action + ", " + index + ", " + millis + ")");
    }
}
