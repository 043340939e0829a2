/*
 * Single-method callback that hands a received byte array to its implementer.
 */
package kr.co.brilarex.android.button.ble.callback;

public interface BytesCallback {
    void onBytesReceived(byte[] value);
}
