package kr.co.brilarex.android.button.ble.callback;

public interface ConnectionListener {
    /** The Bluetooth adapter turned on. */
    void onConnected();

    /** The Bluetooth adapter turned off. */
    void onDisconnected();
}
