/*
 * Records audio to an MPEG-4 file, toggled by repeated calls to toggleRecording. Start and stop
 * feedback is either a tone through the SoundPlayer or a vibration. The recorder field doubles as
 * state: null means idle, so the same call starts recording when idle and stops it otherwise. The
 * recording flag, which also refreshes the BLE notification, is updated before each start and
 * stop, and releaseRecorder does the teardown and the stop feedback.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.ble.BleBinder;
import kr.co.brilarex.android.button.function.SoundPlayer;

public class CallRecorder {
    private Context context = null;
    private MediaRecorder recorder = null;
    private boolean recording = false;
    /**
     * Chosen at start and read by releaseRecorder, so the stop feedback uses the same channel as
     * the start feedback.
     */
    private boolean useHeadset;
    private SoundPlayer soundPlayer = null;

    public CallRecorder(Context context, SoundPlayer soundPlayer) {
        this.context = context;
        this.soundPlayer = soundPlayer;
    }

    /**
     * Sets the flag read by isRecording and, when a BLE binder exists, calls updateNotification(false) on
     * it.
     */
    private void setRecording(boolean enabled) {
        recording = enabled;

        // Requires the application context to be App; any other type fails the cast.
        App app = (App) context.getApplicationContext();
        BleBinder bleBinder = app.getBleBinder();

        if (bleBinder != null) {
            try {
                bleBinder.updateNotification(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // A recorder that failed to start throws on stop; it is released all the same.
            try {
                recorder.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            recorder.release();
            recorder = null;

            // The stop cue differs from the start cue: tone 2 instead of 0, or two 50 ms pulses
            // instead of a single one.
            if (useHeadset) {
                soundPlayer.playRecordingSound(2);
            } else {
                AppUtils.vibratePattern(context, 2, 50, 50);
            }
        }
    }

    /**
     * Names have one-second resolution, so two starts in the same second map to the same file,
     * which toggleRecording deletes first.
     */
    private String createFileName() {
        return DateFormat.format(
                "yyyyMMdd_HHmmss",
                System.currentTimeMillis()
        ).toString();
    }

    /**
     * Clears the flag first so the notification updates even when no recorder exists; in that case
     * releaseRecorder does nothing.
     */
    public void stopRecording() {
        setRecording(false);
        releaseRecorder();
    }

    public void toggleRecording(boolean withHeadset, int audioSource) {
        String filename;

        try {
            if (recorder == null) {
                // Set before setup so the notification shows recording while the recorder is
                // prepared; the catch below clears it if any step fails.
                setRecording(true);

                useHeadset = withHeadset;
                recorder = new MediaRecorder();
                recorder.setAudioSource(audioSource);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

                // Output goes to a fixed subfolder of the public Music directory; mkdirs does
                // nothing when the folder already exists.
                File path = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC).getPath()
                        + File.separator + "CODA Button");
                path.mkdirs();

                filename = createFileName() + ".mp4";
                File filePath = new File(path, filename);

                if (filePath.exists()) {
                    filePath.delete();
                }

                recorder.setOutputFile(filePath.getPath());
                recorder.prepare();

                // The tone plays for 500 ms and is stopped before recorder.start, blocking the
                // calling thread meanwhile, so the cue ends before capture begins.
                if (withHeadset) {
                    soundPlayer.playRecordingSound(0);
                    Thread.sleep(500L);
                    soundPlayer.stopRecordingSound();
                } else {
                    AppUtils.vibrate(context, 50);
                }

                recorder.start();
            } else {
                setRecording(false);
                releaseRecorder();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            setRecording(false);
            releaseRecorder();
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
