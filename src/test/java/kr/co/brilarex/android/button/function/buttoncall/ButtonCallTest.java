/*
 * Runs the button-call functions end to end under Robolectric. Each test starts a connected Host
 * and creates contacts and call-log providers. It assigns the custom function list for ADDRESS,
 * then clicks through User and checks the started activities, speech, dialogs, call state and
 * notification icon. Work is timed on other threads, so helpers such as awaitStart poll the main
 * looper with a deadline instead of asserting at once. callStateBranches and
 * contactSearchPassesAndLimits call the handler and the searcher directly, without clicks.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.brilarex.android.button.AcceptCallActivity;
import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.Host;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.function.ButtonFunctionHandler;
import kr.co.brilarex.android.button.function.Microphone;
import kr.co.brilarex.android.button.function.User;
import kr.co.brilarex.android.button.settings.SettingsStore;
import kr.co.brilarex.android.button.stubs.StubButton;
import kr.co.brilarex.android.button.stubs.StubCallLogProvider;
import kr.co.brilarex.android.button.stubs.StubContactsProvider;
import kr.co.brilarex.android.button.stubs.StubTelecomManager;

/**
 * Button call (51 call by name, 52 redial, 53 call recording) from a click of the stand-in button,
 * with the contacts and call log of stand-in providers and a stand-in call service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubTelecomManager.class)
public class ButtonCallTest {
    /**
     * Keys every settings entry written in setUp and the handleButton calls in callStateBranches.
     */
    static final String ADDRESS = "00:11:22:33:44:66";
    App app;
    Host host;
    StubButton button;
    TelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        host = new Host(app);
        // The returned button is what every click presses; host.service is later read for the
        // notification icon.
        button = host.launchConnected(ADDRESS);
        // These authorities are the ones behind Phone.CONTENT_URI and Calls.CONTENT_URI, so the
        // inserts in contact and call reach these providers.
        Robolectric.buildContentProvider(StubContactsProvider.class).create("com.android.contacts");
        Robolectric.buildContentProvider(StubCallLogProvider.class).create("call_log");
        telephony = app.getSystemService(TelephonyManager.class);
        SettingsStore.putInt(app, ADDRESS, 8);
        SettingsStore.putString(app, ADDRESS + "_CUSTOM", "0");
        // In these tests one click reaches call by name (51), a double click redial (52) and a
        // triple click recording (53), the first three entries of this list in order.
        SettingsStore.putString(app, ADDRESS + "_CUSTOM0", "51|52|53|1");
        // Two names contain "mom", one mobile and one work number. Tom matches neither, so a
        // search for "mom" lists exactly two rows.
        contact("Mom", "010-1111", Phone.TYPE_MOBILE);
        contact("Mom Office", "02-2222", Phone.TYPE_WORK);
        contact("Tom", "010-3333", Phone.TYPE_MOBILE);
    }

    void contact(String name, String number, int type) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, type);
        app.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** A click (3), double (4), triple (5) or long press (6) on the button. */
    void click(int status) throws InterruptedException {
        User.click(button, status);
    }

    /** Waits up to the given time, running the main looper, for the next activity started from that context. */
    static Intent awaitStart(ShadowContextWrapper context, long millis) throws InterruptedException {
        Intent started = null;
        // Sleeps before each idle so the timer threads have time to post. It stops at the first
        // started activity, or returns null once the deadline passes; tests assert that null as
        // nothing started.
        for (long end = System.currentTimeMillis() + millis; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Each call removes the intent it returns, so one started activity is seen only once.
            started = context.getNextStartedActivity();
        }
        return started;
    }

    /** Opens the launch screen with a first press and lets the recognizer hear the name. */
    ButtonCallLaunchActivity press(String spoken) throws InterruptedException {
        click(3);
        // Robolectric only records the started intent, so the launch screen is built from it here.
        ButtonCallLaunchActivity launch = Robolectric.buildActivity(ButtonCallLaunchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The launch screen must start speech recognition within 2 s.
        Intent recognize = awaitStart(shadowOf(launch), 2000);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        // Delivers the spoken text as the recognizer's single result, the way the recognizer would
        // answer.
        shadowOf(launch).receiveResult(recognize, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(spoken))));
        // Lets the result handling on the main looper run: the search, the list dialog and the
        // speech.
        shadowOf(Looper.getMainLooper()).idle();
        return launch;
    }

    @Test
    public void firstPressListsTheSpokenNameAndCallsTheOneChosen() throws Exception {
        ButtonCallLaunchActivity launch = press("mom");
        // The first match, Mom, is spoken before anything is chosen.
        assertEquals("Mom", User.heard());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview_person_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is Mom Office, whose number gives tel:02-2222 below.
        shadowOf(list).performItemClick(1);
        assertTrue(launch.isFinishing());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02-2222", call.getDataString());
        // Choosing ended the countdown to the first match.
        assertNull(awaitStart(shadowOf(app), 3500));
    }

    @Test
    public void laterPressDialsTheNextMatchAfterSpeakingItsName() throws Exception {
        ButtonCallLaunchActivity launch = press("mom");
        // A second single click while the launch screen is open moves to the next match. The test
        // waits up to 5 s for the delayed dial.
        click(3);
        assertEquals("Mom Office", User.heard());
        Intent call = awaitStart(shadowOf(app), 5000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02-2222", call.getDataString());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void recognitionWaitsForTheScreenToComeOn() throws Exception {
        PowerManager power = app.getSystemService(PowerManager.class);
        // With the screen off, the launch screen must not start recognition; 300 ms with no start
        // shows it waited.
        shadowOf(power).setIsInteractive(false);
        click(3);
        ButtonCallLaunchActivity launch = Robolectric.buildActivity(ButtonCallLaunchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertNull(awaitStart(shadowOf(launch), 300));
        shadowOf(power).setIsInteractive(true);
        // The screen-on broadcast is sent after the power state changes, as a device would.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, awaitStart(shadowOf(launch), 1000).getAction());
    }

    @Test
    public void pressAnswersARingingCallRecordsItAndEndsIt() throws Exception {
        // StubTelecomManager answers and ends calls by changing the call state the asserts read.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        click(3);
        AcceptCallActivity accept = Robolectric.buildActivity(AcceptCallActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Lets AcceptCallActivity answer, which moves the call from ringing to off-hook.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, telephony.getCallState());
        assertTrue(accept.isFinishing());

        // While off-hook, each triple click toggles recording: on, off, then on again before the
        // single click ends the call.
        click(5);
        assertTrue(app.getButtonFunctionHandler().isRecordingCall());
        assertEquals(R.drawable.ic_launcher_voice_recording, notificationIcon());
        click(5);
        assertFalse(app.getButtonFunctionHandler().isRecordingCall());
        click(5);
        click(3);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, telephony.getCallState());
        // The call's end stops the recording, and the icon follows.
        assertFalse(app.getButtonFunctionHandler().isRecordingCall());
        assertEquals(R.drawable.ic_launcher, notificationIcon());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void callRecordingStartsOnceAnotherAppFreesTheMicrophone() throws Exception {
        // Off-hook, so that function 53 has a call to record.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        MediaRecorder other = Microphone.heldByAnotherApp();
        // The app's start throws while the other recorder holds the microphone, and the handler
        // reports no recording.
        click(5);
        assertFalse(app.getButtonFunctionHandler().isRecordingCall());
        other.stop();
        // With the microphone freed, the same triple click starts recording, and the app's
        // recorder is now the holder.
        click(5);
        assertTrue(Microphone.inUse());
    }

    int notificationIcon() {
        // Reads the small icon of the service's last foreground notification.
        return shadowOf(host.service.get()).getLastForegroundNotification().getSmallIcon().getResId();
    }

    @Test
    public void idlePressRedialsTheLastCall() throws Exception {
        // Dates 1000, 2000 and 1500: the latest, 2000, is the unnamed 031-4444. Redial must pick
        // by date, not by insertion order, and must not skip a row with no cached name.
        call("Tom", "010-3333", 1000L);
        call(null, "031-4444", 2000L);
        call("Mom", "010-1111", 1500L);
        // Idle, so a double click (52) redials instead of rejecting or ending a call.
        click(4);
        Intent redial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, redial.getAction());
        assertEquals("tel:031-4444", redial.getDataString());
    }

    void call(String name, String number, long date) {
        ContentValues values = new ContentValues();
        values.put(Calls.CACHED_NAME, name);
        values.put(Calls.NUMBER, number);
        values.put(Calls.DATE, date);
        app.getContentResolver().insert(Calls.CONTENT_URI, values);
    }

    @Test
    public void contactSearchPassesAndLimits() {
        contact("Lee Home", "02-5555", Phone.TYPE_HOME);
        contact("Lee Cell", "010-5555", Phone.TYPE_MOBILE);
        contact("Park", "010-6666", Phone.TYPE_OTHER);
        for (String name : new String[] {"Kim A", "Kim B", "Kim C", "Kim D"}) contact(name, "010-7777", Phone.TYPE_MOBILE);
        // The first pass takes one match a term, mobile before home; the second adds the rest.
        assertEquals("[Lee Cell, Lee Home]", names("lee"));
        // Only the second pass takes a name inside the spoken words, of any phone type.
        assertEquals("[Park]", names("callpark"));
        // Four Kims match but only three are listed until the preference below lifts the limit.
        assertEquals("[Kim A, Kim B, Kim C]", names("kim"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_button_call_checkbox_max_search_results", true).commit();
        assertEquals("[Kim A, Kim B, Kim C, Kim D]", names("kim"));
        // No contact matches, so the list is empty: "[]".
        assertEquals("[]", names("choi"));
    }

    String names(String... terms) {
        StringBuilder names = new StringBuilder("[");
        // The searcher's results are cast to ContactEntry and joined in the order returned.
        for (Object entry : ContactSearcher.searchContacts(app, app.getContentResolver(), new ArrayList<String>(Arrays.asList(terms)))) {
            // A separator is added only once the builder holds more than the opening bracket.
            names.append(names.length() > 1 ? ", " : "").append(((ContactEntry) entry).name);
        }
        return names.append("]").toString();
    }

    @Test
    public void callStateBranches() {
        // Calls the handler directly with address, status 3 and function kind, so no click or
        // broadcast is needed.
        ButtonFunctionHandler functions = app.getButtonFunctionHandler();
        // Ringing: the voice assistant (1) answers, redial (52) rejects.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        functions.handleButton(ADDRESS, 3, 1);
        assertEquals(AcceptCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Ringing with redial (52) rejects the call, leaving the state idle.
        functions.handleButton(ADDRESS, 3, 52);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, telephony.getCallState());
        // Off-hook: the voice assistant and redial end the call.
        for (int kind : new int[] {1, 52}) {
            // Reset for each kind, because the previous iteration ended the call.
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            functions.handleButton(ADDRESS, 3, kind);
            assertEquals(TelephonyManager.CALL_STATE_IDLE, telephony.getCallState());
        }
        // Idle: call recording (53) does not start, and the assistant starts voice search.
        functions.handleButton(ADDRESS, 3, 53);
        assertFalse(functions.isRecordingCall());
        functions.handleButton(ADDRESS, 3, 1);
        assertEquals("com.google.android.googlequicksearchbox.VoiceSearchActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Nothing else was started, so the idle recording attempt launched no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
