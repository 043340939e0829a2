package kr.co.brilarex.android.button.settings.custom;

/**
 * Called after a group time alarm is saved and before the dialog closes. Supplying one also makes
 * the save use the listener's fixed group instead of the spinner index.
 */
public interface SaveCallback {
	public void onSaved();
}
