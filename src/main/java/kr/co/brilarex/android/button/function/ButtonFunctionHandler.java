/*
 * Turns a button event, given as a device address, a press status and a numeric kind, into a phone
 * action: voice search or voice command, spoken time or track info, group switching, vibration,
 * torch, photos, audio recording, call control, app launch, media keys, volume steps or custom
 * slots. handleButton decides whether a kind runs at once or goes through ButtonActivity, and
 * executeFunction maps each kind to one private action. The camera, recorder and recording flag
 * are instance state shared by the torch, photo and recording paths. The text-to-speech engine
 * sits in a static field that the listener classes read and clear. release and stopAll tear down
 * the engine, camera and recorder.
 */
package kr.co.brilarex.android.button.function;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.OrientationEventListener;

import java.io.File;
import java.util.Locale;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.BleBinder;
import kr.co.brilarex.android.button.ble.BleButton;
import kr.co.brilarex.android.button.ble.MusicMetaReceiver;
import kr.co.brilarex.android.button.function.buttoncall.VoiceCallController;
import kr.co.brilarex.android.button.settings.custom.CustomActivity;
import kr.co.brilarex.android.button.settings.custom.RunAppActions;

public class ButtonFunctionHandler {

    private AudioManager audioManager;
    /**
     * Package-visible so PictureSaveCallback and SavePictureTask can use it for vibration,
     * timestamps and media scanning.
     */
    Context context;

    /**
     * The shared SoundPlayer singleton; PictureSaveCallback also reads it to play the shutter
     * sound.
     */
    SoundPlayer soundPlayer;
    /**
     * A separate player class from the audio package, used only for the find-my-phone clip.
     */
    private kr.co.brilarex.android.button.function.audio.SoundPlayer findPhonePlayer;
    private VoiceCallController buttonCallManager;

    /**
     * Non-null only while a preview runs for the torch or for a photo; toggleFlash reads null as
     * torch off.
     */
    private Camera camera = null;
    /**
     * Both values go to Camera.Parameters.setRotation, starting at 0 for front and 90 for back
     * until updateCameraRotation runs.
     */
    private int frontCameraRotation = 0;
    private int backCameraRotation = 90;

    private MediaRecorder recorder = null;
    /**
     * Written through setRecordingState, except in stopAll, which sets it directly and does not
     * refresh the notification.
     */
    private boolean recording = false;

    /**
     * Static so the static speak method and both TTS listeners can reach and clear it; initialize
     * in a later handler shuts down the engine an earlier one created.
     */
    static TextToSpeech tts = null;

    public ButtonFunctionHandler(Context context) {

        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        soundPlayer = SoundPlayer.getInstance(context);
        findPhonePlayer = new kr.co.brilarex.android.button.function.audio.SoundPlayer(context);
        buttonCallManager = new VoiceCallController(context);

        // Creates a new TTS engine and shuts down any engine already in the static field.
        initialize();
    }

    public void release() {

        // Drops the singleton as well, so the next SoundPlayer.getInstance builds a fresh one.
        soundPlayer.release();
        findPhonePlayer.release();
        buttonCallManager.shutdown();

        stopAll();
    }

    public VoiceCallController getButtonCallManager() {
        return buttonCallManager;
    }

    /**
     * Takes an OrientationEventListener angle from 0 to 359, or ORIENTATION_UNKNOWN, which is
     * ignored; the new values apply the next time configureCamera runs.
     */
    public void updateCameraRotation(int degress) {

        try {

            if (degress == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            // Rounds to the nearest quarter turn: 100 gives (145 / 90) * 90 = 90, and 350 gives
            // 360, which the modulo steps below fold back to the sensor angle.
            int orientation = (degress + 45) / 90 * 90;

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
            // Example: a front sensor at 270 with the device at 90 gives (270 - 90 + 360) % 360 =
            // 180; the added 360 keeps the result non-negative.
            frontCameraRotation = (cameraInfo.orientation - orientation + 360) % 360;

            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
            // Example: a back sensor at 90 with the device at 90 gives (90 + 90) % 360 = 180.
            backCameraRotation = (cameraInfo.orientation + orientation) % 360;

        } catch (Exception e) {

            // If either camera query fails, the earlier rotations stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Only kind 2001 uses status, and only kinds 4, 5 and 2001 use address. Kinds outside both
     * groups are dropped.
     */
    public void handleButton(String address, int status, int kind) {

        switch (kind) {

            // These kinds start another activity: voice search or voice command, unless kind 1
            // acts on a call, or a stored app.
            case 1:
            case 2:
            case 101:
            case 102:
            case 103: {

                // 화면이 켜져 있고 잠금 해제 상태면 바로 실행, 아니면 버튼 액티비티를 거쳐 실행
                if (AppUtils.isScreenOn(context) && ! AppUtils.isKeyguardLocked(context)) {
                    executeFunction(address, status, kind);
                }

                else {
                    startButtonActivity(address, status, kind);
                }

                break;
            }

            // Every other known kind runs at once, whatever the screen and lock state.
            case 3:
            case 4:
            case 5:
            case 11:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 31:
            case 32:
            case 33:
            case 41:
            case 51:
            case 52:
            case 53:
            case 900:
            case 901:
            case 902:
            case 903:
            case 904:
            case 905:
            case 906:
            case 2001: {

                executeFunction(address, status, kind);

                break;
            }

        }
    }

    /**
     * Leaves the recording flag alone; callers set it before or after.
     */
    private void stopRecording() {

        if (recorder != null) {

            // A recorder that never started, or stopped before any audio came, throws here; it is
            // released all the same.
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            // Clearing the field lets the next toggleRecording build a new recorder.
            recorder = null;
        }
    }

    /**
     * The flash is turned off before release so a torch does not stay lit. Any failure still
     * releases the camera and drops the reference, so the next start opens a fresh camera.
     */
    final void stopCamera() {

        try {

            // Package-visible because SavePictureTask calls it after each photo save.
            if (camera != null) {

                final Camera.Parameters params = camera.getParameters();

                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                camera.setParameters(params);
                camera.stopPreview();
                camera.release();
                camera = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) camera.release();
            camera = null;
        }
    }

    /**
     * The engine shut down here comes back only when initialize runs again or when speak finds the
     * field null.
     */
    public void stopAll() {

        releaseTts();
        stopCamera();
        recording = false;
        stopRecording();
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isRecordingCall() {
        return buttonCallManager.isRecordingCall();
    }

    /**
     * Runs the action for the kind without checking the screen; any unlisted kind does nothing.
     */
    public void executeFunction(String address, int status, int kind) {

        switch (kind) {

            case 1:
                startVoiceAssistant();
                break;
            case 2:
                startVoiceCommand();
                break;
            case 3:
                speakInfo();
                break;
            case 4:
                switchToNextGroup(address, false);
                break;
            case 5:
                switchToNextGroup(address, true);
                break;
            case 11:
                vibrate(100);
                break;
            case 21:
                toggleFlash();
                break;
            case 22:
                // Kinds 22 and 23 use the front camera, 24 and 25 the back; the second flag makes
                // PictureSaveCallback vibrate instead of playing the shutter.
                takePhotoWithDelay(true, false);
                break;
            case 23:
                takePhotoWithDelay(true, true);
                break;
            case 24:
                takePhotoWithDelay(false, false);
                break;
            case 25:
                takePhotoWithDelay(false, true);
                break;
            case 31:
                // Kind 31 flips the current state with sound cues; 32 and 33 force recording on or
                // off with no sound.
                toggleRecording(!isRecording(), true);
                break;
            case 32:
                toggleRecording(true, false);
                break;
            case 33:
                toggleRecording(false, false);
                break;
            case 41:
                findMyPhone();
                break;
            case 51:
                startCallAction();
                break;
            case 52:
                endOrDialCall();
                break;
            case 53:
                toggleCallRecording();
                break;
            case 101:
                launchApp(0);
                break;
            case 102:
                launchApp(1);
                break;
            case 103:
                launchApp(2);
                break;
            case 900:
                speakMusic();
                break;
            case 901:
                // The key code only selects which broadcast sendMusicCommand sends.
                sendMusicCommand(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case 902:
                sendMusicCommand(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case 903:
                sendMusicCommand(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case 904:
                sendMusicCommand(KeyEvent.KEYCODE_MEDIA_STOP);
                break;
            case 905:
                adjustVolume(true);
                break;
            case 906:
                adjustVolume(false);
                break;
            case 2001:
                launchCustomSlot(address, status);
                break;
        }
    }

    /**
     * Blocks the calling thread for 500 ms, plus another 1000 ms on the back camera when
     * AppUtils.isImDevice is true. If a camera is already held, it is reused with its current
     * settings. SavePictureTask closes the camera afterwards; this method does not.
     */
    private void takePhotoWithDelay(final boolean frontCamera, final boolean vibrate) {

        try {

            startCameraPreview(frontCamera, false);

            if (frontCamera) {

                // 최초에 카메라가 켜지는 딜레이를 주기 위해 쉬었다가 촬영
                Thread.sleep(500);

                takePhoto(vibrate);
            }

            else {

                Thread.sleep(500);

                if (AppUtils.isImDevice()) {
                    Thread.sleep(1000);
                }

                // If the camera failed to open, takePhoto finds it null and takes no picture.
                takePhoto(vibrate);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while a camera is already held. On failure the half-opened camera is released
     * and the field cleared, so toggleFlash later reads the torch as off.
     */
    private void startCameraPreview(boolean frontCamera, boolean torch) {

        try {

            if (camera == null) {

                camera = Camera.open(frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                camera.setPreviewTexture(new SurfaceTexture(0));

                // configureCamera reads the camera field, so it has to run after open and before
                // the preview starts.
                configureCamera(frontCamera, torch); camera.startPreview();
            }

        } catch (Exception e) {

            e.printStackTrace();
            if (camera != null) camera.release();
            camera = null;
        }
    }

    private void configureCamera(boolean frontCamera, boolean torch) {

        final Camera.Parameters params = camera.getParameters();

        params.setJpegQuality(100);

        if (torch) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }

        else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        // Autofocus is requested only for the back camera.
        if (frontCamera) {
            params.setRotation(frontCameraRotation);
        }

        else {

            params.setRotation(backCameraRotation);

            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // AppUtils picks a supported size for a 1920 by 1080 target; if it returns null, the
        // camera keeps its default picture size.
        Camera.Size optimalSize = AppUtils.getOptimalSize(params.getSupportedPictureSizes(), 1920, 1080);

        if (optimalSize != null) params.setPictureSize(optimalSize.width, optimalSize.height);

        camera.setParameters(params);
    }

    private void takePhoto(boolean vibrate) {

        if (camera != null) {
            // With null shutter and raw callbacks, only the JPEG callback runs.
            camera.takePicture(null, null, new PictureSaveCallback(this, vibrate));
        }
    }

    /**
     * Slots 0 to 2 select a stored package, and no stored package means nothing starts. For a
     * package with no launch intent, getLaunchIntentForPackage returns null; applyNewTaskFlags
     * then throws, the catch below takes it, and nothing starts.
     */
    private void launchApp(int slot) {

        try {

            String packageName = RunAppActions.getRunAppPackage(context, slot);

            if (packageName != null) {

                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                applyNewTaskFlags(intent);

                context.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the music stream one step within 0 and its maximum: at 15 of 15, up stays at 15, and
     * at 0, down stays at 0.
     */
    private void adjustVolume(boolean up) {

        try {

            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            if (up) {

                if (volume < maxVolume) {
                    volume = volume + 1;
                }
            }

            else {

                if (volume > 0) {
                    volume = volume - 1;
                }
            }

            // With flags 0 the volume changes without showing the volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Turning on while a recorder exists only sets the flag again. A new recording goes to a
     * subfolder of the public Music directory, named by AppUtils.getTimestamp plus ".mp4". An
     * existing file of that name is replaced.
     */
    private void toggleRecording(boolean on, boolean play) {

        try {

            if (on) {

                // The flag and notification change before the recorder is built, so a failure
                // below is undone by the catch.
                setRecordingState(true);

                if (recorder == null) {

                    recorder = new MediaRecorder();

                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath()
                            + File.separator + "CODA Button";

                    File dir = new File(path);
                    dir.mkdirs();

                    String name = AppUtils.getTimestamp(context) + ".mp4";
                    File file = new File(dir, name);

                    if (file.exists()) {
                        file.delete();
                    }

                    recorder.setOutputFile(file.getPath());
                    recorder.prepare();

                    // The cue plays for half a second on the calling thread and stops before the
                    // recorder starts.
                    if (play) {

                        soundPlayer.playRecordingSound(0);

                        Thread.sleep(500);

                        soundPlayer.stopRecordingSound();
                    }

                    recorder.start();
                }

            }

            else {

                setRecordingState(false);

                stopRecording();
                // Loop value 2 plays the clip three times in a row.
                if (play) soundPlayer.playRecordingSound(2);
            }

        } catch (Exception e) {

            // Any failure in setup or start clears the flag and releases the recorder, and plays
            // the end cue when cues are on.
            e.printStackTrace();

            setRecordingState(false);

            stopRecording();
            if (play) soundPlayer.playRecordingSound(2);
        }
    }

    private void vibrate(int length) {

        try {
            AppUtils.vibrate(context, length);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize() {

        releaseTts();

        tts = new TextToSpeech(context, new TtsInitListener(this));
    }

    private void releaseTts() {

        if (tts != null) {

            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * Null or empty text is ignored. With no engine, a new one is created and TtsSpeakListener
     * speaks the text once the engine is ready. Otherwise the text is spoken at once, and
     * QUEUE_FLUSH cuts off anything already playing.
     */
    public static void speak(Context context, final String text) {

        try {

            if (text != null && text.length() > 0) {

                if (tts == null) {

                    tts = new TextToSpeech(context, new TtsSpeakListener(text));
                }

                else {

                    // The default locale is set again before each utterance, so a locale change
                    // since the last one is picked up.
                    tts.setLanguage(Locale.getDefault());
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void speakInfo() {

        try {

            String info = AppUtils.getCurrentTime(context);

            speak(context, info);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Reads the values MusicMetaReceiver last stored. If getAddress is null, nothing is spoken; if
     * getName is present, it is added on a new line.
     */
    private void speakMusic() {

        try {

            String subject = MusicMetaReceiver.getAddress();
            String body = MusicMetaReceiver.getName();

            if (subject != null) {

                if (body != null) {
                    subject += "\n" + body;
                }

                speak(context, subject);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void startVoiceSearch() {

        try {

            Intent googleVoiceSearchAppIntent = new Intent();

            // The intent names a fixed package and activity; if that app is missing, startActivity
            // throws and the catch ends the action.
            googleVoiceSearchAppIntent.setClassName("com.google.android.googlequicksearchbox",
                    "com.google.android.googlequicksearchbox.VoiceSearchActivity");

            applyNewTaskFlags(googleVoiceSearchAppIntent);

            context.startActivity(googleVoiceSearchAppIntent);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void startVoiceAssistant() {

        // A ringing or active call is answered or ended; with no call, voice search starts.
        if (! buttonCallManager.answerOrEndCall()) {
            startVoiceSearch();
        }
    }

    private void startVoiceCommand() {

        try {

            // Carries the extra "control_voice_recognition_section" set to true.
            Intent i = new Intent("android.intent.action.VOICE_COMMAND");

            i.putExtra("control_voice_recognition_section", true);

            applyNewTaskFlags(i);

            context.startActivity(i);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void toggleFlash() {

        try {

            // With no camera held the torch turns on with the back camera. A held camera is
            // closed, even one opened for a photo.
            boolean torch = camera == null;

            toggleFlashlight(torch);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void findMyPhone() {

        // Uses findPhonePlayer rather than the shared SoundPool to play the disconnected clip.
        findPhonePlayer.play(R.raw.disconnected, false);
    }

    private void startCallAction() {

        buttonCallManager.processCallState();
    }

    private void endOrDialCall() {

        buttonCallManager.endOrDialCall();
    }

    private void toggleCallRecording() {

        buttonCallManager.toggleCallRecording();
    }

    private void startButtonActivity(String address, int status, int kind) {

        try {

            Intent i = new Intent(context, ButtonActivity.class);

            applyNewTaskFlags(i);

            // The address, status and kind travel as extras under these three keys.
            i.putExtra("extra_address", address);
            i.putExtra("extra_status", status);
            i.putExtra("extra_kind", kind);

            context.startActivity(i);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void setRecordingState(boolean recording) {

        this.recording = recording;

        // Assumes the application object is App. If it has no BleBinder yet, the notification is
        // not refreshed; a failure there still keeps the new flag.
        BleBinder manager = ((App) context.getApplicationContext()).getBleBinder();

        if (manager != null) {

            try {
                manager.updateNotification(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMusicCommand(int command) {

        try {

            // Play/pause goes out on its own action, and the other three reuse this one; all carry
            // a command string. Any other key code builds the intent but sends nothing.
            Intent i = new Intent("com.android.music.musicservicecommand");

            switch (command) {

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    i = new Intent("com.android.music.musicservicecommand.togglepause");
                    i.putExtra("command", "togglepause");
                    context.sendBroadcast(i);
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    i.putExtra("command", "next");
                    context.sendBroadcast(i);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    i.putExtra("command", "previous");
                    context.sendBroadcast(i);
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    i.putExtra("command", "stop");
                    context.sendBroadcast(i);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchToNextGroup(String address, boolean vibrate) {

        try {

            // Kind 4 passes false and kind 5 passes true for the vibrate flag.
            CustomActivity.repairGroupIndex(context, address, vibrate);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void launchCustomSlot(String address, int status) {

        int slot = -1;

        // 3~6 값을 슬롯 번호 0~3으로 변환
        switch (status) {

            case BleButton.BUTTON_CLICKED:
                slot = 0;
                break;
            case BleButton.BUTTON_DOUBLE_CLICKED:
                slot = 1;
                break;
            case BleButton.BUTTON_TRIPLE_CLICKED:
                slot = 2;
                break;
            case BleButton.BUTTON_LONG_PRESSED:
                slot = 3;
                break;
        }

        // Any other status leaves slot at -1, so no broadcast is sent.
        if (slot != -1) {
            CustomActivity.sendGroupBroadcast(context, address, slot);
        }
    }

    private void toggleFlashlight(boolean on) {

        try {

            if (on) {
                // The torch always uses the back camera, opened with flash mode TORCH.
                startCameraPreview(false, true);
            }

            else {
                stopCamera();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void applyNewTaskFlags(Intent intent) {

        // setFlags replaces any flags already on the intent. NEW_TASK lets startActivity work from
        // a context that is not an Activity, and CLEAR_TOP with SINGLE_TOP reuses a matching top
        // instance instead of stacking a copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
