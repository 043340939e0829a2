/*
 * Replaces MediaRecorder so that only one recorder can record at a time. A static holder records
 * which instance started, start throws while it is set, and stop clears it. Tests call
 * heldByAnotherApp to take the microphone first, then stop that recorder to free it.
 */
package kr.co.brilarex.android.button.function;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone's microphone as a device's recorder has it: one recorder records at a time, so start
 * fails while another app holds it, and stop throws on a recorder that is not recording.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    /**
     * Shared by every shadowed recorder; null means the microphone is free.
     */
    static Microphone holder;

    /** Another app's recorder, recording; the microphone is free before it, whatever an earlier test left. */
    public static MediaRecorder heldByAnotherApp() {
        holder = null;
        MediaRecorder other = new MediaRecorder();
        // Goes through the shadowed start below, so holder becomes this recorder and the app's
        // next start throws.
        other.start();
        return other;
    }

    /** Whether a recorder is recording. */
    public static boolean inUse() {
        return holder != null;
    }

    @Implementation
    protected void start() {
        // Throws before super.start, so a refused recorder never reaches the recording state and
        // the first holder keeps the microphone.
        if (holder != null) throw new RuntimeException("start failed");
        holder = this;
        super.start();
    }

    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING) throw new IllegalStateException();
        holder = null;
        super.stop();
    }
}
