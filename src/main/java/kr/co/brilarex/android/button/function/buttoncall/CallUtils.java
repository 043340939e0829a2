/*
 * Call-control helpers for reading the most recent call-log entry, placing or dialing a number,
 * ending a call and answering an incoming one. Answering takes one of two routes by API level.
 * From Lollipop on it starts AcceptCallActivity; below that it simulates a headset hook press with
 * a shell key event plus media-button broadcasts. The AudioManager used by that path is cached
 * statically from the first Context.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import kr.co.brilarex.android.button.AcceptCallActivity;

public class CallUtils {
    private static AudioManager audioManager = null;

    /**
     * Returns the name and number of the first row in the call log's default sort order, which is
     * newest first. An empty log, a failed query or any exception gives null, and any cursor that
     * was obtained is closed.
     */
    public static ContactEntry queryLastCall(Context context, ContentResolver resolver) {
           Cursor cursor = null;

        try {
            cursor = resolver.query(
                    CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER},
                    null,
                    null,
                    CallLog.Calls.DEFAULT_SORT_ORDER
            );

            if (cursor.getColumnCount() > 0 && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                return new ContactEntry(name, number);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Announces a wired headset plug state (1 plugged, 0 unplugged) to registered receivers only;
     * delivery failures are ignored.
     */
    private static void sendHeadsetPlugBroadcast(Context context, boolean connected) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("state", (connected ? 1 : 0));
        intent.putExtra("name", "mysms");

        try {
            context.sendOrderedBroadcast(intent, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Ends or rejects the current call through TelecomManager; failures are only logged.
     */
    public static void endCall(Context context) {
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.endCall();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always returns true, which only reports that an answer attempt was started, not that the
     * call was answered.
     */
    public static boolean acceptCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent activityIntent = new Intent(context, AcceptCallActivity.class);
            // NEW_TASK allows starting from a non-Activity context. CLEAR_TASK with
            // EXCLUDE_FROM_RECENTS keeps the answering screen in a fresh task that does not show
            // in recents.
            activityIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            context.startActivity(activityIntent);
        } else {
            pressHeadsetButton(context);
        }

        return true;
    }

    /**
     * Returns true only for a direct call whose intent started without an exception. ACTION_DIAL
     * just opens the dialer with the number filled in, so it reports false, as does a null or
     * empty number. For example, callNumber(ctx, "123", false) opens the dialer and returns false.
     */
    public static boolean callNumber(Context context, String number, boolean directDial) {
        boolean success = false;

        try {
            if (number != null && number.length() > 0) {
                String action = (directDial ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                Intent intent = new Intent(action, Uri.parse("tel:" + number));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                success = directDial;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    // Simulates a headset hook key press, by shell command and by media button broadcasts
    private static void pressHeadsetButton(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        // Only devices whose manufacturer string matches the fixed value, ignoring case, and that
        // have no wired headset on take the plug-state path; every other device skips it.
        boolean needsHeadsetSimulation = "HTC".equalsIgnoreCase(Build.MANUFACTURER)
                ? !audioManager.isWiredHeadsetOn()
                : false;

        if (needsHeadsetSimulation) {
            sendHeadsetPlugBroadcast(context, false);
        }

        try {
            // The shell key event may fail to run. In that case the catch sends the same pair of
            // media-button broadcasts, so the key press is still delivered that way.
            Runtime.getRuntime().exec(
                    "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
            Intent keyDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            Intent keyUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            // Down is sent before up so receivers see one complete press; only receivers holding
            // CALL_PRIVILEGED get them.
            context.sendOrderedBroadcast(keyDown, "android.permission.CALL_PRIVILEGED");
            context.sendOrderedBroadcast(keyUp, "android.permission.CALL_PRIVILEGED");
        } catch (Exception ex) {
            Intent keyDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            Intent keyUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(keyDown, "android.permission.CALL_PRIVILEGED");
            context.sendOrderedBroadcast(keyUp, "android.permission.CALL_PRIVILEGED");
        } finally {
            // Runs whether or not the shell command succeeded, so the plug-state broadcast is sent
            // on both sides of the key press.
            if (needsHeadsetSimulation) {
                sendHeadsetPlugBroadcast(context, false);
            }
        }
    }
}
