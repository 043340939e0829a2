/*
 * Single-method callback signalled when a step is ready; FocusRequestCallback implements it.
 */
package kr.co.brilarex.android.button.settings.custom;

public interface ReadyCallback {
	void onReady();
}
