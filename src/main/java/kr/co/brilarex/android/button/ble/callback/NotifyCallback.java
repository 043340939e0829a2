/*
 * Callback that receives the raw bytes of a notification.
 */
package kr.co.brilarex.android.button.ble.callback;

public interface NotifyCallback {
    void onNotify(byte[] value);
}
