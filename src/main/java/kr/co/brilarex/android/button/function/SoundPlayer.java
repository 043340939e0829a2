/*
 * Plays short feedback clips through one SoundPool, held by a process-wide singleton. getInstance
 * builds the instance on first use with the caller's context and loads five raw clips on the music
 * stream. Each play method reloads the pool if release has cleared it, then plays its clip at full
 * volume and keeps the returned stream id. Only the recording stream id is used again, by
 * stopRecordingSound. release unloads the clips, frees the pool and drops the singleton, so the
 * next getInstance starts over.
 */
package kr.co.brilarex.android.button.function;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import kr.co.brilarex.android.button.R;

public class SoundPlayer {

    private static SoundPlayer instance = null;

    private Context context;
    private SoundPool soundPool = null;

    private int shutterSoundId;
    private int recordingSoundId;
    private int disconnectedSoundId;
    private int airplaneSoundId;
    private int negativeSoundId;

    private int shutterStreamId;
    private int recordingStreamId;
    private int disconnectedStreamId;
    private int airplaneStreamId;
    private int negativeStreamId;

    public static SoundPlayer getInstance(Context context) {

        if (instance == null) {
            instance = new SoundPlayer(context);
        }

        return instance;
    }

    private SoundPlayer(Context context) {

        this.context = context;

        loadSounds();
    }

    @SuppressWarnings("deprecation")
    private void loadSounds() {

        try {

            if (soundPool == null) {

                // Up to five clips can sound at the same time.
                soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

                // Each load returns the id that play and unload take.
                shutterSoundId = soundPool.load(context, R.raw.camera_shutter, 1);
                recordingSoundId = soundPool.load(context, R.raw.voice_recording, 1);
                disconnectedSoundId = soundPool.load(context, R.raw.disconnected, 1);
                airplaneSoundId = soundPool.load(context, R.raw.airplane, 1);
                negativeSoundId = soundPool.load(context, R.raw.negative, 1);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void release() {

        try {

            // Once the singleton has been dropped, a release call on the old object does nothing.
            if (instance != null) {

                if (soundPool != null) {

                    soundPool.unload(shutterSoundId);
                    soundPool.unload(recordingSoundId);
                    soundPool.unload(disconnectedSoundId);
                    soundPool.unload(airplaneSoundId);
                    soundPool.unload(negativeSoundId);

                    soundPool.release();
                    soundPool = null;
                }

                instance = null;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void playShutter(int loop) {

        loadSounds();

        // Loop 0 plays once, a positive value repeats the clip that many extra times, and -1
        // repeats until stopped.
        shutterStreamId = soundPool.play(shutterSoundId, 1.0f, 1.0f, 0, loop, 1f);
    }

    public void stopRecordingSound() {

        loadSounds();

        // Stops only the stream that the last playRecordingSound started.
        soundPool.stop(recordingStreamId);
    }

    public void playRecordingSound(int loop) {

        loadSounds();

        recordingStreamId = soundPool.play(recordingSoundId, 1.0f, 1.0f, 0, loop, 1f);
    }

    public void playDisconnectedSound(int loop) {

        loadSounds();

        disconnectedStreamId = soundPool.play(disconnectedSoundId, 1.0f, 1.0f, 0, loop, 1f);
    }

    public void playAirplaneSound(int loop) {

        loadSounds();

        airplaneStreamId = soundPool.play(airplaneSoundId, 1.0f, 1.0f, 0, loop, 1f);
    }

    public void playNegativeSound(int loop) {

        loadSounds();

        negativeStreamId = soundPool.play(negativeSoundId, 1.0f, 1.0f, 0, loop, 1f);
    }
}
