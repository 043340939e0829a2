/*
 * Drives the button from the user's side and reads back speech. click presses and releases a
 * StubButton as many times as a status needs. It then polls the main looper until its own
 * receiver, registered after the app's, sees the service's broadcast with that status. heard fires
 * the last speech engine's ready callback when nothing has been spoken yet.
 */
package kr.co.brilarex.android.button.function;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import kr.co.brilarex.android.button.stubs.StubButton;

/** The user: presses on the stand-in button, and hears what the phone says. */
public final class User {

    /**
     * Clicks the button once (status 3), twice (4) or three times (5), or holds it down (6), and
     * runs the main looper until the service's broadcast of that status has reached the receivers
     * registered before.
     */
    public static void click(StubButton button, final int status) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous receiver can set the flag the polling loop reads.
        final boolean[] heard = {false};
        // Registered last, it hears the broadcast after the app's receiver.
        BroadcastReceiver last = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The or-assign keeps the flag set once a matching status has arrived; broadcasts
                // of other statuses leave it as it was.
                heard[0] |= intent.getIntExtra("extra_status", 0) == status;
            }
        };
        IntentFilter filter = new IntentFilter("kr.co.brilarex.android.button.DEVICE");
        filter.addCategory("kr.co.brilarex.android.button");
        app.registerReceiver(last, filter);
        if (status == 6) {
            button.press();
        } else {
            // Presses status minus two times: status 3 gives one press, status 5 gives three.
            for (int i = 3; i <= status; i++) {
                button.press();
                button.release();
            }
        }
        // The click is timed on the button's timer threads.
        for (long end = System.currentTimeMillis() + 3000; !heard[0]; Thread.sleep(5)) {
            // Fails after about 3000 ms. Each round sleeps 5 ms, then delivers whatever the timer
            // threads posted.
            if (System.currentTimeMillis() > end) throw new AssertionError("no broadcast of status " + status);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistered so that receivers from earlier clicks do not pile up on the application.
        app.unregisterReceiver(last);
        // A long press is released only after its broadcast has arrived, so the hold lasts until
        // the service has reported it.
        if (status == 6) button.release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the phone last said. A new speech engine speaks once it reports ready, which Robolectric's does when told. */
    public static String heard() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The listener is told of success only when nothing has been spoken yet, so a second call
        // does not trigger it again.
        if (shadowOf(tts).getLastSpokenText() == null) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }
}
