/*
 * Keeps at most one BluetoothStateReceiver in a static field and registers it for adapter state
 * changes. Each register call replaces that field, so unregister acts on the receiver from the
 * latest register call. Errors in either method are printed and swallowed.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import kr.co.brilarex.android.button.ble.callback.ConnectionListener;

class BluetoothStateRegistrar {
    private static BroadcastReceiver receiver = null;

    public static void register(Context context, ConnectionListener listener) {
        try {
            receiver = new BluetoothStateReceiver(listener);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Context context) {
        try {
            // The field is not cleared here, so a second unregister makes the platform throw
            // IllegalArgumentException, which the catch absorbs.
            if (receiver != null)
                context.unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
