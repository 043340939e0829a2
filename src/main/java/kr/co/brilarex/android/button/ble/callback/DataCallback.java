/*
 * Single-method callback that delivers received data bytes to its implementer.
 */
package kr.co.brilarex.android.button.ble.callback;

public interface DataCallback {
    void onDataReceived(byte[] value);
}
