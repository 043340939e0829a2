/*
 * Runs the button-driven call flow. With no call in progress, a press opens
 * ButtonCallLaunchActivity for voice recognition or moves on to the next found contact; a press
 * while ringing answers, and a press during a call hangs up. Found contacts are held in contacts,
 * with contactIndex on the one being offered. dialNextContact() announces that contact and
 * schedules a DialTask after 3 or 5 seconds, which posts message 1 to SpeechMessageHandler to
 * place the call. CallStateListener writes callState, and it uses speakerRequested, pendingPackage
 * and savedStreamVolume when a call goes off-hook.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.speech.RecognizerIntent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Timer;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.BleBinder;
import kr.co.brilarex.android.button.function.ButtonFunctionHandler;
import kr.co.brilarex.android.button.function.SoundPlayer;

/**
 * This class handles the user interactions
 * to set up a call.
 */
public class VoiceCallController {
	Context context;
	AudioManager audioManager;
	private TelephonyManager telephonyManager;
	SoundPlayer notifier;

	CallRecorder callRecorder;
	
	/**
	 * The Handler is bound to the Looper of the thread that builds this controller. A DialTask
	 * running on a Timer thread therefore hands the actual call back to that thread.
	 */
	private Messenger messenger = new Messenger(new Handler(new SpeechMessageHandler(this)));
	
	/**
	 * contacts is null while no search result is pending. contactIndex -1 means no contact has
	 * been offered yet, so the first dialNextContact() moves to index 0.
	 */
	ArrayList contacts = null;
	int contactIndex = -1;
	
	private Timer timer = null;

	// Call info
	int callState = TelephonyManager.CALL_STATE_IDLE;
	private PhoneStateListener phoneStateListener = null;
	
	// Speakerphone function
	boolean speakerRequested = false;
	/**
	 * speakerRequested is set after a successful dial or answer and is cleared once
	 * CallStateListener turns the speaker on. speakerModeActive records that it did so, so that
	 * the idle state can switch the speaker off again.
	 */
	boolean speakerModeActive = false;
	/**
	 * Package of a running navigation app to bring forward once the call connects, or null if
	 * there is none.
	 */
	String pendingPackage = null;
	/**
	 * Voice call volume saved before it is raised to the maximum for the speakerphone; -1 means
	 * nothing is saved.
	 */
	int savedStreamVolume = -1;
	/**
	 * Candidates checked by findRunningProcess when the navigation option is on. CallStateListener
	 * sends a broadcast for the first two instead of launching them.
	 */
	private static final String[] navigationPackages = {"com.skt.skaf.l001mtm091", "com.skt.skaf.l001mtm092", "kt.navi", "kr.mappers.AtlanSmart"};
	
	/**
	 * init() creates the phone state listener, which listenCallState() then registers, so this
	 * order keeps that listener from being null.
	 */
	public VoiceCallController(Context context) {
		super();
		init(context);
		listenCallState();
		ButtonCallActivity.applyDefaults(context);
	}
	
	/**
	 * Message.obtain is given no target here; Messenger.send delivers the message to its own
	 * handler. The number travels in the data bundle under the key that SpeechMessageHandler
	 * reads.
	 */
	final void sendMessage(int what, String contactNumber) {
		try {
			Message msg = Message.obtain(null, what);
			msg.getData().putString("BUNDLE_KEY_STRING_DATA", contactNumber);
			messenger.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init(Context context) {
		this.context = context;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.notifier = SoundPlayer.getInstance(this.context);
		this.callRecorder = new CallRecorder(this.context, this.notifier);
		phoneStateListener = new CallStateListener(this);
	}
	
	/**
	 * When the show option is set, builds a toast such as "[a][b]" from each result after
	 * normalizing it again. Results that normalize to empty are dropped, and no toast is shown if
	 * all of them are.
	 */
	final void showRecognitionResults(ArrayList searchKeywords) {
		try {
			if (searchKeywords.size() > 0 && SettingsPrefs.getBoolean(context, "key_button_call_checkbox_show_speech_recognition_results")) {
				StringBuilder builder = new StringBuilder();
				for (Object o : searchKeywords) {
					String keyword = (String) o;
					keyword = ContactSearcher.normalize(keyword);
					if (keyword != null && keyword.length() > 0) builder.append("[" + keyword + "]");
				}
				String message = builder.toString();
				if (message != null && message.length() > 0) AppUtils.showToast(context, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The context must be an Activity, which receives the result under request code 1, the code
	 * SpeechResultHandler checks for. Up to five candidate phrases are requested.
	 */
	final void startVoiceRecognition(Context context) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.speech_name_to_call));
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, 1);
	}
	
	final void notifyTmapForeground() {
		try {
			Intent intent = new Intent("kr.co.brilarex.android.tmap.foreground");
			intent.addCategory("kr.co.brilarex.android.tmap");
			context.sendBroadcast(intent, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves pendingPackage unchanged when the option is off. Otherwise it becomes whatever
	 * findRunningProcess returns for the candidate list.
	 */
	private void loadNavigationApp() {
		boolean enabled = SettingsPrefs.getBoolean(context, "key_button_call_checkbox_foreground_navigation_app");
		if (enabled) pendingPackage = AppUtils.findRunningProcess(context, navigationPackages);
	}
	
	/**
	 * Requests the speakerphone only when the option is on and a BleBinder exists with no headset
	 * connected. With no binder the previous value is kept, and an exception clears it.
	 */
	private void updateSpeakerState() {
		boolean enabled = SettingsPrefs.getBoolean(context, "key_button_call_checkbox_speakerphone");
		if (enabled) {
			App app = (App) context.getApplicationContext();
			BleBinder binder = app.getBleBinder();
			if (binder != null) {
				try {
					if (binder.isHeadsetConnected()) speakerRequested = false;
					else speakerRequested = true;
				} catch (Exception e) {
					e.printStackTrace();
					speakerRequested = false;
				}
			}
		}
	}
	
	private void listenCallState() {
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Each session gets a new callback and a new parser, both bound to this controller.
	 */
	private void launchPersonPicker() {
		ButtonCallLaunchActivity.start(context, new VoiceLaunchCallback(this), new SpeechResultHandler(this));
	}
	
	final void pauseMusic() {
		boolean pauseMusic = SettingsPrefs.getBoolean(context, "key_button_call_checkbox_pause_music_before_voice_recognition");
		if (pauseMusic) {
			Intent messageToSend = new Intent("com.android.music.musicservicecommand.pause");
			messageToSend.putExtra("command", "pause");
			context.sendBroadcast(messageToSend);
		}
	}
	
	/**
	 * Called once a search returns contacts, and again on each later press during the countdown.
	 * Example: with three contacts and contactIndex 0, 3 > 1 holds, so index 1 is announced and
	 * queued. At index 2, 3 > 3 fails and the session aborts.
	 */
	final void dialNextContact() {
		// if there is a next contact available, dial that number.
		// otherwise, end the call session, and "abort" the call feature.
		App app = (App) context.getApplicationContext();
		ButtonCallLaunchActivity activity = app.getButtonCallLaunchActivity();
		// The list is advanced before the index moves, and refreshList() may close the activity
		// when the adapter has no next entry.
		if (activity != null) activity.refreshList();
		
		int size = contacts.size();
		if (size > contactIndex+1) {
			contactIndex++;
			String contact = ((ContactEntry)contacts.get(contactIndex)).name;
			if (SettingsPrefs.getBoolean(context, "key_button_call_checkbox_voice_notification")) ButtonFunctionHandler.speak(context, contact);
			scheduleDial();
		}
		else {
			abortCall();
		}
	}

	/**
	 * Cancelling first means only the latest contact's DialTask can fire, so quick presses skip
	 * ahead without dialing earlier contacts.
	 */
	private void scheduleDial() {
		this.cancelTimer();
		this.timer = new Timer();
		timer.schedule(new DialTask(this), getDialDelay());
	}
	
	/**
	 * 5000 ms when the longer delay option is set, otherwise 3000 ms.
	 */
	private int getDialDelay() {
		boolean waitLongTime = SettingsPrefs.getBoolean(context, "key_button_call_checkbox_call_delay_time");
		return (waitLongTime) ? 5000 : 3000;
	}
	
	/**
	 * Timer.cancel discards scheduled tasks but lets a task that is already running finish.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Clears the session and plays the negative sound. This is used when recognition yields
	 * nothing or the list runs out.
	 */
	final void abortCall() {
		resetContactState();
		notifier.playNegativeSound(0);
	}
	
	/**
	 * Redials the number from CallUtils.queryLastCall. With no entry, an empty number or a failed
	 * call, it plays the negative sound and returns false. The navigation app is captured before
	 * dialing, only for direct calls, and the speaker state is refreshed only after a successful
	 * call.
	 */
	private boolean tryDialContact() {
		ContactEntry contact = CallUtils.queryLastCall(context, context.getContentResolver());
		if (contact != null) {
			String contactNumber = contact.number;
			if (contactNumber != null && contactNumber.length() > 0) {
				notifier.playAirplaneSound(0);
				boolean callDirectly = SettingsPrefs.getBoolean(context, "key_button_call_checkbox_call_directly");
				if (callDirectly) refreshNavigationApp();
				if (CallUtils.callNumber(context, contactNumber, callDirectly)) {
					refreshSpeakerState();
					return true;
				}
			}
		}
		notifier.playNegativeSound(0);
		return false;
	}
	
	/**
	 * Undoes the constructor's listener registration and any pending work, after which
	 * CallStateListener stops receiving updates.
	 */
	public void shutdown() {
		// Stop phone state listening
		if (telephonyManager != null && phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// Stop any ongoing recording
		if (callRecorder != null) callRecorder.stopRecording();
		// Cancel any pending dial
		cancelTimer();
	}

	public void refreshNavigationApp() {
		loadNavigationApp();
	}
	
	public void refreshSpeakerState() {
		updateSpeakerState();
	}
	
	/**
	 * Cancels the timer first, so a queued DialTask cannot run against the cleared list.
	 */
	public void resetContactState() {
		cancelTimer();
		contacts = null;
		contactIndex = -1;
	}
	
	public boolean isRecordingCall() {
		return callRecorder.isRecording();
	}
	
	/* BUTTON PUSH INTERACTION */
	
	public void processCallState() {
		try {
			// If there is no call in progress,
			if (callState == TelephonyManager.CALL_STATE_IDLE) { 
				
				// If there is no contact found yet,
				if (contacts == null) {
					// find the contact to call
					launchPersonPicker();
				}
				// If a name has been selected, and is ready to be called to,
				else {
					// go to that contact, start timer, and sound out the contact
					dialNextContact();
				}
				
			} // If an incoming call is ringing,
			else if (callState == TelephonyManager.CALL_STATE_RINGING) { 
				
				// answer that call
				refreshNavigationApp();
				// The navigation app is captured before answering, but the speaker state is
				// refreshed only when the answer succeeded.
				if (CallUtils.acceptCall(context)) refreshSpeakerState();
				
				// reset contact state
				resetContactState();
				
			} // If there is a call in progress,
			else if (callState == TelephonyManager.CALL_STATE_OFFHOOK) { 
				
					// end the call
					CallUtils.endCall(context);
					
					// Clearing contacts means the next idle press starts a new search instead of
					// continuing the old list.
					resetContactState();
					
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			notifier.playNegativeSound(0);
		}
	}
	
	/**
	 * Returns false when nothing was ringing or active, when answering failed, or on an exception.
	 * Ending a call counts as success without checking its result.
	 */
	public boolean answerOrEndCall() {
		boolean ok = true;
		try {
			// If an incoming call is ringing,
			if (callState == TelephonyManager.CALL_STATE_RINGING) { 
				
				// answer that call
				refreshNavigationApp();
				if (CallUtils.acceptCall(context)) refreshSpeakerState();
				else ok = false;
				
				// reset contact state
				resetContactState();
				
			} // If there is a call in progress,
			else if (callState == TelephonyManager.CALL_STATE_OFFHOOK) { 
				
					// end the call
					CallUtils.endCall(context);
					
					resetContactState();
					
			} // Otherwise there is nothing to handle
			else {
				ok = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
			notifier.playNegativeSound(0);
		}
		return ok;
	}
	
	/**
	 * When idle, redials the last call. The contact session and any open picker are cleared
	 * whether or not the redial worked.
	 */
	public void endOrDialCall() {
		try {
			// If there is no call in progress,
			if (callState == TelephonyManager.CALL_STATE_IDLE) {
				tryDialContact();
				resetContactState();
				App app = (App) context.getApplicationContext();
				ButtonCallLaunchActivity activity = app.getButtonCallLaunchActivity();
				if (activity != null) activity.finishSilently();
			} // If an incoming call is ringing,
			else if (callState == TelephonyManager.CALL_STATE_RINGING) {
				// reject that call
				CallUtils.endCall(context);
			} // If there is a call in progress,
			else if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
				// end the call
				CallUtils.endCall(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifier.playNegativeSound(0);
		}
	}
	
	/**
	 * Idle always stops recording. Ringing and off-hook both pass the same arguments to
	 * toggleRecording.
	 */
	public void toggleCallRecording() {
		try {
			// If there is no call in progress,
			if (callState == TelephonyManager.CALL_STATE_IDLE) {
				callRecorder.stopRecording();
			} // If an incoming call is ringing,
			else if (callState == TelephonyManager.CALL_STATE_RINGING) {
				callRecorder.toggleRecording(false, MediaRecorder.AudioSource.VOICE_CALL);
			} // If there is a call in progress,
			else if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
				callRecorder.toggleRecording(false, MediaRecorder.AudioSource.VOICE_CALL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifier.playNegativeSound(0);
		}
	}

}
