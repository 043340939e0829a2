/*
 * Callback that signals that an operation completed, without a result.
 */
package kr.co.brilarex.android.button.ble.callback;

public interface VoidCallback {
    void onComplete();
}
