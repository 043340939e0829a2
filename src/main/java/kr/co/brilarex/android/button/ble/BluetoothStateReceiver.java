/*
 * Translates ACTION_STATE_CHANGED broadcasts into calls on the single ConnectionListener passed at
 * construction. BluetoothStateRegistrar creates and registers each instance.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.brilarex.android.button.ble.callback.ConnectionListener;

class BluetoothStateReceiver extends BroadcastReceiver {
    private final ConnectionListener listener;

    BluetoothStateReceiver(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Maps adapter STATE_ON to onBluetoothTurnedOn and STATE_OFF to onBluetoothTurnedOff. The TURNING_
        // states are ignored.
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // The -1 defaults make a missing previous state differ from every real state, so the
            // first ON or OFF still fires.
            int prev = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // Requiring a change from the previous state drops rebroadcasts of the same state.
            if (state == BluetoothAdapter.STATE_ON && state != prev) {
                BleLog.logDebug("[BleScanReceiver] ACTION_STATE_CHANGED: BluetoothAdapter.STATE_ON");
                listener.onBluetoothTurnedOn();
            } else if (state == BluetoothAdapter.STATE_OFF && state != prev) {
                BleLog.logDebug("[BleScanReceiver] ACTION_STATE_CHANGED: BluetoothAdapter.STATE_OFF");
                listener.onBluetoothTurnedOff();
            }
        }
    }
}
