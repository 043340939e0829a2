/*
 * Callback that receives the bytes returned by a read.
 */
package kr.co.brilarex.android.button.ble.callback;

public interface ReadCallback {
    void onRead(byte[] value);
}
