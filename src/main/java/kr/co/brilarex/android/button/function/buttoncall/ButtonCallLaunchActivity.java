/*
 * Launch screen for a voice call session, driven through static hooks. start() stores a
 * ContextAction and an IntentResultParser and then opens this activity, which wakes the screen,
 * shows over the keyguard and registers itself with App. scheduleScreenCheck() queues a
 * DelayedUiTask 100 ms later when the screen is on, and invokeLaunchCallback() runs the stored
 * ContextAction. Activity results go to the parser, and a non-empty list opens a dialog of people
 * to call. refreshList() advances the adapter's selection and closes the screen silently once no
 * entry is left. Because the hooks are static, each start() replaces those of any earlier session.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.R;

public class ButtonCallLaunchActivity extends Activity {

	Context context;
	Dialog dialog = null;
	private ListView listView = null;
	CallPersonAdapter adapter = null;

	private KeyguardManager.KeyguardLock keyguardLock = null;
	private BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);
	
	private static PowerManager powerManager = null;
	private static KeyguardManager keyguardManager = null;
	private static ContextAction launchCallback = null;
	private static IntentResultParser resultHandler = null;
	
	/**
	 * SINGLE_TOP with CLEAR_TOP delivers the intent to an existing instance through onNewIntent
	 * instead of creating another one. NEW_TASK lets a context that is not an activity launch the
	 * screen.
	 */
	public static void start(Context context, ContextAction callback, IntentResultParser handler) {
		try {
			launchCallback = callback;
			resultHandler = handler;
			Intent intent = new Intent(context, ButtonCallLaunchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("InflateParams")
	private void showPersonList(ArrayList results) {
		if (dialog == null) {
			LayoutInflater inflater = this.getLayoutInflater();
			View view = inflater.inflate(R.layout.button_call_dialog_person_list, null);
			listView = view.findViewById(R.id.listview_person_list);
			adapter = new CallPersonAdapter(context, results);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ContactCallItemListener(this));

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.custom_as_button_call_1));
			builder.setView(view);
			dialog = builder.create();
			dialog.setOnCancelListener(new LaunchCancelListener(this));
			dialog.setOnDismissListener(new DialogDismissListener(this));
			dialog.show();
		}
	}
	
	/**
	 * The PowerManager is cached in a static field on first use and is obtained from whichever
	 * context calls first.
	 */
	private static boolean isScreenOn(Context context) {
		if (powerManager == null) powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}
	
	private static boolean isKeyguardLocked(Context context) {
		if (keyguardManager == null) keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * Takes a KeyguardLock only when the keyguard is currently up, so reenableKeyguard() in
	 * onDestroy has something to release only in that case.
	 */
	private void disableKeyguard() {
		if (isKeyguardLocked(context)) {
			keyguardLock = keyguardManager.newKeyguardLock("keyguard");
			keyguardLock.disableKeyguard();
		}
	}
	
	/**
	 * Exceptions from the callback are printed and swallowed, and nothing here finishes the
	 * activity after such a failure.
	 */
	final void invokeLaunchCallback(Context context) {
		try {
			if (launchCallback != null) launchCallback.perform(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void reenableKeyguard() {
		if (keyguardLock != null) keyguardLock.reenableKeyguard();
	}
	
	private void initContext() {
		context = this;
	}
	
	/**
	 * Registered in onCreate and removed in onDestroy. A failure in either step is only printed.
	 */
	private void registerScreenReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(screenOnReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void unregisterScreenReceiver() {
		try {
			unregisterReceiver(screenOnReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs from onCreate and from onNewIntent. Nothing is scheduled while the screen is off. The
	 * task runs on the Timer's own background thread, not on the main thread.
	 */
	private void scheduleScreenCheck() {
		if (this.getIntent() != null) {
			if (isScreenOn(context)) {
				Timer timer = new Timer();
				timer.schedule(new DelayedUiTask(this), 100);
			}
		}		
	}
	
	/**
	 * Passing 0, 0 right after finish() suppresses the closing animation.
	 */
	public void finishSilently() {
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Called from VoiceCallController.dialNextContact() before each dial. If the adapter can
	 * advance, the list is redrawn, and it is scrolled only when the selection falls outside the
	 * visible range; otherwise the activity closes. Example: with visible positions 2 to 6 and a
	 * selection of 6, the list scrolls, because the last visible row counts as outside.
	 */
	public void refreshList() {
		try {
			if (adapter != null) {
				if (adapter.moveToNext()) {
					int selectedIndex = adapter.getSelectedIndex();
					adapter.notifyDataSetChanged();
					// Scroll the list to the selected position
					int firstPos = listView.getFirstVisiblePosition();
					int lastPos = listView.getLastVisiblePosition();
					if (selectedIndex < firstPos || selectedIndex >= lastPos) {
						listView.setSelection(selectedIndex);
					}
				}
				else {
					finishSilently();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parser returns the contacts it found, and by then it has already asked the
		// controller to queue the first dial. A null or empty result closes the screen.
		if (resultHandler != null) {
			ArrayList results = resultHandler.parseResults(context, requestCode, resultCode, data);
			if (results != null && results.size() > 0) {
				showPersonList(results);
				return;
			}
		}
		finishSilently();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the window appear over the lock screen. disableKeyguard() below
		// additionally lifts a locked keyguard through the older KeyguardLock API.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		((App)this.getApplication()).setButtonCallLaunchActivity(this);
		// This must come before scheduleScreenCheck() and disableKeyguard(), which both read
		// context.
		initContext();
		registerScreenReceiver();
		scheduleScreenCheck();
		disableKeyguard();
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver and the keyguard lock taken in onCreate.
		unregisterScreenReceiver();
		reenableKeyguard();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A repeated start() that reaches this instance schedules the delayed task again instead
		// of recreating the activity. getIntent() still returns the first intent, since setIntent
		// is not called.
		scheduleScreenCheck();
	}

}
