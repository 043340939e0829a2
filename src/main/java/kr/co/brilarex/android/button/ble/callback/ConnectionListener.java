/*
 * Listener told when the Bluetooth adapter is switched on or off.
 */
package kr.co.brilarex.android.button.ble.callback;

public interface ConnectionListener {
    /** The Bluetooth adapter turned on. */
    void onBluetoothTurnedOn();

    /** The Bluetooth adapter turned off. */
    void onBluetoothTurnedOff();
}
