/*
 * Tests the phone functions run for the gestures of a connected button. setUp connects a
 * StubButton through Host, stores option 8 and makes group 0 the current custom group. Each test
 * writes one group's four function codes, then makes the gesture with User.click or sends the
 * service's status broadcast directly. The effects are checked through Robolectric shadows:
 * started activities, sent broadcasts, the vibrator, the camera, audio volume, the media scanner
 * and the service's foreground notification. Work that finishes on other threads is awaited by
 * polling with short sleeps while the main looper or the host is pumped.
 */
package kr.co.brilarex.android.button.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.settings.SettingsStore;
import kr.co.brilarex.android.button.stubs.StubButton;

/**
 * The functions a click of the stand-in button runs on the phone, for a button set to custom
 * functions (option 8) with group 0 current.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonFunctionTest {
    /**
     * Every custom key is built from this address: _CUSTOM holds the current group, _CUSTOMn holds
     * group n's codes, and _CUSTOM0 plus a slot index holds a record for that slot of group 0.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    App app;
    Host host;
    StubButton button;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        host = new Host(app);
        button = host.launchConnected(ADDRESS);
        // Option 8 makes the statuses read the custom groups. The option 7 check below shows the
        // long press running nothing without it.
        SettingsStore.putInt(app, ADDRESS, 8);
        // Group 0 is current, so clicks read _CUSTOM0.
        SettingsStore.putString(app, ADDRESS + "_CUSTOM", "0");
    }

    /** Stores the click, double, triple and long press functions of group 0. */
    void group(String codes) {
        // The four codes are joined by '|' in the order click, double, triple, long press. For
        // example, "1|2|0|0" gives the click code 1 and the double click code 2.
        SettingsStore.putString(app, ADDRESS + "_CUSTOM0", codes);
    }

    /** A click (3), double (4), triple (5) or long press (6) on the button. */
    void click(int status) throws InterruptedException {
        User.click(button, status);
    }

    /** The broadcast the service sends for a button status, as a rule test sends it. */
    void broadcast(int status) {
        // The action, address, status and the app's category make this the same broadcast the
        // service sends, so the app's receiver handles it as one.
        Intent intent = new Intent("kr.co.brilarex.android.button.DEVICE");
        intent.putExtra("extra_address", ADDRESS);
        intent.putExtra("extra_status", status);
        intent.addCategory("kr.co.brilarex.android.button");
        app.sendBroadcast(intent, null);
        // Idling the main looper delivers the broadcast before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        // Each call takes one intent off the shadow's queue and returns null once the queue is
        // empty.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void voiceAssistantAndCommandStartAndGoThroughButtonActivityWhenLocked() throws Exception {
        group("1|2|0|0");
        click(3);
        // Unlocked, click code 1 starts the voice search activity directly.
        assertEquals("com.google.android.googlequicksearchbox.VoiceSearchActivity", nextStarted().getComponent().getClassName());
        click(4);
        Intent command = nextStarted();
        assertEquals("android.intent.action.VOICE_COMMAND", command.getAction());
        // Double click code 2 starts the voice command with the extra that marks it.
        assertTrue(command.getBooleanExtra("control_voice_recognition_section", false));

        // Restricted input mode makes the keyguard report the phone as locked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        click(3);
        // While locked, the click first goes to ButtonActivity, and nothing else starts yet.
        Intent relay = nextStarted();
        assertEquals(ButtonActivity.class.getName(), relay.getComponent().getClassName());
        assertNull(nextStarted());
        // Creating the relay activity starts the voice search itself, and the relay then finishes.
        ButtonActivity activity = Robolectric.buildActivity(ButtonActivity.class, relay).create().get();
        assertEquals("com.google.android.googlequicksearchbox.VoiceSearchActivity", nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeAndTrackAreSpoken() throws Exception {
        // Code 3 speaks the time, and code 900 speaks the current track.
        group("3|900|0|0");
        click(3);
        // The spoken time is hours and minutes of one or two digits each.
        assertTrue(User.heard().matches("\\d{1,2}:\\d{1,2}"));
        // The track comes from the music metachanged broadcast. The double click speaks the track
        // and the artist on two lines.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Blue").putExtra("artist", "Kim"));
        click(4);
        assertEquals("Blue\nKim", User.heard());
    }

    @Test
    public void nextGroupWithVibrationIsConfirmedByTheButton() throws Exception {
        // Kind 4, the same move announced by speech, is in GroupDeviceTest.
        group("5|0|0|0");
        SettingsStore.putString(app, ADDRESS + "_CUSTOM1", "0|11|0|0");
        // Group 0's click runs code 5, which moves to the next group and writes that group to the
        // button.
        click(3);
        // The current group changes only when the button confirms it, so the test waits for
        // _CUSTOM to become 1.
        awaitGroup("1");
        // Two pulses for the second group; the double click of group 1 (-32768) comes to the phone.
        assertArrayEquals(new long[] {0, 75, 150, 75}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        assertEquals("[10, 0, 0, 0, -128, 0, 0, 0, 0]", Arrays.toString(button.getSettings()));
    }

    /** Waits for the button to confirm the group written to it. */
    void awaitGroup(String group) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 s, pumping the host each time so the button's
        // reply gets handled.
        for (int i = 0; i < 100 && !group.equals(SettingsStore.getString(app, ADDRESS + "_CUSTOM")); i++) {
            Thread.sleep(20);
            host.pump();
        }
        assertEquals(group, SettingsStore.getString(app, ADDRESS + "_CUSTOM"));
    }

    @Test
    public void vibrationAndTorch() throws Exception {
        // Code 11 vibrates, and code 21 toggles the back camera's torch.
        group("11|21|0|0");
        click(3);
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        click(4);
        // The double click opened the back camera, and the function holds it with the flash set to
        // torch while previewing.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        Camera torch = openCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getParameters().getFlashMode());
        assertTrue(shadowOf(torch).isPreviewing());
        // A second double click turns the torch off and releases the camera.
        click(4);
        assertTrue(shadowOf(torch).isReleased());
    }

    @Test
    @Config(shadows = FixedFocusCamera.class)
    public void aCameraThatRejectsItsSettingsIsReleased() throws Exception {
        // The FixedFocusCamera shadow refuses auto focus, so code 21's camera setup fails.
        group("21|0|0|0");
        click(3);
        // After the failure the function keeps no camera, and the camera it opened has been
        // released.
        assertNull(openCamera());
        assertTrue(shadowOf(FixedFocusCamera.last).isReleased());
    }

    /** A back camera without auto focus, which rejects that mode as a device's camera does. */
    @Implements(Camera.class)
    public static class FixedFocusCamera extends ShadowCamera {
        /**
         * Static so the test can reach the camera the shadow last saw. Every setParameters call
         * overwrites it.
         */
        static Camera last;
        @RealObject Camera camera;

        @Implementation
        protected void setParameters(Camera.Parameters params) {
            last = camera;
            // Only the auto focus mode is refused; any other parameters go on to the normal
            // shadow.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) throw new RuntimeException("setParameters failed");
            super.setParameters(params);
        }
    }

    /** The camera the functions hold open: Robolectric keeps no other handle on it. */
    Camera openCamera() {
        try {
            // Reads ButtonFunctionHandler's private camera field by reflection. If that field is
            // renamed, this helper fails with an AssertionError.
            Field camera = ButtonFunctionHandler.class.getDeclaredField("camera");
            camera.setAccessible(true);
            return (Camera) camera.get(app.getButtonFunctionHandler());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void photosAreSavedUnderPicturesAndScanned() throws Exception {
        // Codes 22 to 25 take photos; the click uses the front camera and the long press the back
        // one.
        group("22|23|24|25");
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        click(3);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // The front photo taken by the click comes with no vibration.
        assertFalse(shadowOf(vibrator).isVibrating());
        // The path of the saved photo is read once the background save has had it scanned.
        String photo = awaitScan();
        // The photo sits in a folder directly under Pictures, which is why getParentFile is called
        // twice.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                new File(photo).getParentFile().getParentFile());
        assertTrue(photo.endsWith(".jpg") && new File(photo).exists());
        // The camera is released once the photo has been saved.
        assertNull(openCamera());
        click(6);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        // 23 and 25 vibrate in place of the shutter sound.
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    /** Waits for the background save, whose media scan comes back on the main thread. */
    String awaitScan() throws InterruptedException {
        // Polls for about 2 s. If nothing was scanned, iterator().next() throws
        // NoSuchElementException.
        for (int i = 0; i < 100 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowMediaScannerConnection.getSavedPaths().iterator().next();
    }

    @Test
    public void recordingStartsStopsAndTogglesWithTheNotificationIcon() throws Exception {
        // Code 32 starts recording, 33 stops it and 31 toggles it.
        group("32|33|31|0");
        click(3);
        assertTrue(app.getButtonFunctionHandler().isRecording());
        // While recording, the service's foreground notification shows the recording icon.
        assertEquals(R.drawable.ic_launcher_voice_recording, notificationIcon());
        // The first recording creates exactly one folder under Music.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles(File::isDirectory).length);
        click(4);
        assertFalse(app.getButtonFunctionHandler().isRecording());
        // When the recording stops, the notification goes back to the launcher icon.
        assertEquals(R.drawable.ic_launcher, notificationIcon());
        click(5);
        assertTrue(app.getButtonFunctionHandler().isRecording());
        click(5);
        assertFalse(app.getButtonFunctionHandler().isRecording());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recordingStartsOnceAnotherAppFreesTheMicrophone() throws Exception {
        group("32|33|0|0");
        // Another recorder holds the microphone before the click, so the first click starts no
        // recording.
        MediaRecorder other = Microphone.heldByAnotherApp();
        click(3);
        assertFalse(app.getButtonFunctionHandler().isRecording());
        other.stop();
        // Once the other recorder stops, the same click gets the microphone.
        click(3);
        assertTrue(Microphone.inUse());
    }

    int notificationIcon() {
        // The icon is read from the last foreground notification of the service Host started.
        return shadowOf(host.service.get()).getLastForegroundNotification().getSmallIcon().getResId();
    }

    @Test
    public void findMyPhonePlaysTheAlarmAtFullVolume() throws Exception {
        group("41|0|0|0");
        // The app's raw sound, as the host's media player knows it: 2 s long.
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.disconnected);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The volume starts at 3 so the test can see it raised to the maximum and then put back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        click(3);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume comes back when the sound has played to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void storedAppsAreLaunched() throws Exception {
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The player needs a launcher activity so the launch intent for its package resolves.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
        // The package is stored under suffix 2, which code 103 in the triple click slot reads.
        SettingsStore.putString(app, "CUSTOM_AS_RUN_APP_PACKAGE_NAME2", "com.example.player");
        group("0|0|103|0");
        click(5);
        assertEquals(player, nextStarted().getComponent());
    }

    @Test
    public void musicCommandsAndVolume() throws Exception {
        group("901|902|903|904");
        // Statuses 3 to 6 run codes 901 to 904 in turn.
        for (int status = 3; status <= 6; status++) click(status);
        StringBuilder commands = new StringBuilder();
        for (Intent intent : sent("com.android.music.musicservicecommand")) {
            commands.append(intent.getAction()).append(' ').append(intent.getStringExtra("command")).append(", ");
        }
        // togglepause uses its own action, while next, previous and stop use the base action; all
        // of them carry the command extra.
        assertEquals("com.android.music.musicservicecommand.togglepause togglepause, com.android.music.musicservicecommand next, "
                + "com.android.music.musicservicecommand previous, com.android.music.musicservicecommand stop, ", commands.toString());

        group("905|906|0|0");
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting one step below the maximum, two volume-up clicks end at the maximum, so the
        // step stops there.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        click(3);
        click(3);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(4);
        // One volume-down click lowers the volume by one step.
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void compatibleAppGetsTheButtonNumberChosenForTheGesture() throws Exception {
        // Code 2001 sends the button number from the slot's record to the app named there: the
        // double click (slot 1) record gives 3, and the long press (slot 3) record gives 1.
        group("0|2001|0|2001");
        SettingsStore.putString(app, ADDRESS + "_CUSTOM01", "Player|com.example.player|3");
        SettingsStore.putString(app, ADDRESS + "_CUSTOM03", "Camera|com.example.camera|1");
        click(4);
        click(6);
        // The trailing dot keeps out the status broadcast, whose action has no suffix.
        List<Intent> sent = sent("kr.co.brilarex.android.button.DEVICE.");
        // The double click ran first, so its broadcast comes first in the list.
        Intent third = sent.get(0);
        Intent first = sent.get(1);
        assertEquals("kr.co.brilarex.android.button.DEVICE.3", third.getAction());
        assertTrue(third.hasCategory("com.example.player"));
        assertEquals(ADDRESS, third.getStringExtra("extra_address"));
        assertEquals("kr.co.brilarex.android.button.DEVICE.1", first.getAction());
        assertTrue(first.hasCategory("com.example.camera"));
    }

    @Test
    public void statusSelectsTheSlotOfTheCurrentGroupForTheCustomOption() {
        // Group 1 is current. Group 0 has 11 in every slot and group 1 only in its long press
        // slot, so any vibration can come only from group 1's long press.
        SettingsStore.putString(app, ADDRESS + "_CUSTOM", "1");
        group("11|11|11|11");
        SettingsStore.putString(app, ADDRESS + "_CUSTOM1", "0|0|0|11");
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // Under option 7 the long press does not vibrate.
        SettingsStore.putInt(app, ADDRESS, 7);
        broadcast(6);
        assertFalse(shadowOf(vibrator).isVibrating());
        SettingsStore.putInt(app, ADDRESS, 8);
        // Press (1), release (2) and long release (7) run nothing.
        for (int status : new int[] {3, 4, 5, 1, 2, 7}) broadcast(status);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Click, double and triple reached group 1's zeros, so only this long press vibrates.
        broadcast(6);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void onlyActivityKindsGoThroughButtonActivityWhenTheScreenIsOffOrLocked() {
        ButtonFunctionHandler functions = app.getButtonFunctionHandler();
        // The screen is off.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        // These kinds start activities, so each one is relayed through ButtonActivity with its
        // address, status and kind.
        for (int kind : new int[] {1, 2, 101, 102, 103}) {
            functions.handleButton(ADDRESS, 5, kind);
            Intent relay = nextStarted();
            assertEquals(ButtonActivity.class.getName(), relay.getComponent().getClassName());
            assertEquals(ADDRESS, relay.getStringExtra("extra_address"));
            assertEquals(5, relay.getIntExtra("extra_status", 0));
            assertEquals(kind, relay.getIntExtra("extra_kind", 0));
        }
        // The other kinds run in place even with the screen off. None of them starts an activity,
        // and 11 vibrates.
        for (int kind : new int[] {3, 11, 0, 1001}) {
            functions.handleButton(ADDRESS, 5, kind);
        }
        assertNull(nextStarted());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    /** The broadcasts the app sent whose action starts with the prefix, in order. */
    List<Intent> sent(String prefix) {
        List<Intent> sent = new ArrayList<Intent>();
        // The shadow lists every broadcast the app sent, in the order it was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(prefix)) sent.add(intent);
        }
        return sent;
    }
}
