/*
 * Central handler for system Bluetooth, Wi-Fi, connectivity and boot broadcasts, and for the app's
 * own alarm, connection, group and restart actions. Each call caches the device manager, makes
 * sure the App is initialized, and then dispatches on the action string. Depending on the action,
 * it calls the trigger helpers in the custom settings activities, the auto-connect manager or the
 * connection manager. The static fields are shared by every receiver instance: wifiSsid links a
 * Wi-Fi connect to the later disconnect, and timer is created once by startTimer. Any exception is
 * printed and swallowed.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.Timer;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.settings.custom.CustomActivity;
import kr.co.brilarex.android.button.settings.custom.CustomGroupAlarmActivity;

public class BleServiceReceiver extends BroadcastReceiver {
    /**
     * Static and package-visible, so other classes in this package can change it directly as well
     * as through the setter.
     */
    static boolean receiverEnabled = true;
    static Timer timer = null;
    private static boolean busy = false;
    /**
     * Set on the first Wi-Fi connect and cleared once a disconnect is reported, so it holds at
     * most one network name.
     */
    private static String wifiSsid = null;
    /**
     * Cached from the first received context and never replaced afterwards.
     */
    private static BleDeviceManager appState = null;

    public static void setReceiverEnabled(boolean enabled) {
        receiverEnabled = enabled;
    }

    public static boolean isReceiverEnabled() {
        return receiverEnabled;
    }

    public static boolean isBusy() {
        return busy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (appState == null)
            appState = ((App) context.getApplicationContext()).getDeviceManager();

        try {
            String action = intent.getAction();
            ((App) context.getApplicationContext()).checkInitialized();

            BleLog.logDebug("[BleServiceReceiver] onReceive( " + action + " )");

            if (action.equals("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")) {
                // HID connection state changes are ignored
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // An ACL connect passes kind 1 with the device name and true. Both disconnect
                // actions below pass false, so a disconnect request and the actual disconnect can
                // each fire the trigger.
                if (device != null)
                    CustomGroupAlarmActivity.applyDeviceTrigger(context,
                            1, device.getName(), true);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
                    || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null)
                    CustomGroupAlarmActivity.applyDeviceTrigger(context,
                            1, device.getName(), false);
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                int prev = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                // Only transitions into BONDED or into NONE are logged; intermediate BONDING steps
                // are ignored. The device extra is read only inside these branches.
                if (prev != BluetoothDevice.BOND_BONDED && state == BluetoothDevice.BOND_BONDED) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BleLog.logDebug("[BleServiceReceiver] [" + device.getAddress() + "] " + action + ": BOND_BONDED");
                } else if (prev != BluetoothDevice.BOND_NONE && state == BluetoothDevice.BOND_NONE) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BleLog.logDebug("[BleServiceReceiver] [" + device.getAddress() + "] " + action + ": BOND_NONE");
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int prev = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Comparing against the previous state skips rebroadcasts that report no change.
                if (state == BluetoothAdapter.STATE_ON && state != prev) {
                    BleLog.logDebug("[BleServiceReceiver] ACTION_STATE_CHANGED: BluetoothAdapter.STATE_ON");
                } else if (state == BluetoothAdapter.STATE_OFF && state != prev) {
                    BleLog.logDebug("[BleServiceReceiver] ACTION_STATE_CHANGED: BluetoothAdapter.STATE_OFF");

                    AutoConnectManager autoConnectManager = ((App)context.getApplicationContext()).getAutoConnectManager();
                    // Runs the same removeAddress(null, false) call that follows boot and a
                    // successful scan start.
                    if (autoConnectManager != null)
                        autoConnectManager.removeAddress(null, false);
                }
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                BleLog.logDebug("[BleServiceReceiver] Action Boot Completed ");

                // On boot, the service action with argument 1 and no address is sent before the
                // one-time timer starts.
                BleDeviceManager.sendServiceAction(context, 1, null, false);
                startTimer();

                ((App)context.getApplicationContext()).getAutoConnectManager().removeAddress(null, false);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a connected state fires the trigger. wifiSsid keeps the first SSID until a
                // disconnect clears it. For example, connect to A and then to B without a
                // disconnect: wifiSsid stays A, so the later disconnect reports A.
                if (info.isConnected()) {
                    String ssid = AppUtils.getWifiSsid(context);
                    if (wifiSsid == null)
                        wifiSsid = ssid;
                    BleLog.logDebug("[BleServiceReceiver] WIFI Connected: " + ssid);

                    CustomGroupAlarmActivity.applyDeviceTrigger(context,
                            2, ssid, true);
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int type = -1;
                // Only Wi-Fi events are handled. The assignment inside the condition keeps the
                // type for the repeated check below.
                if ((type = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1)) == ConnectivityManager.TYPE_WIFI) {
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                    // A disconnect is reported only if an SSID was remembered, so a disconnect
                    // with no recorded connect is ignored.
                    if (type == ConnectivityManager.TYPE_WIFI
                            && info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED
                            && wifiSsid != null) {

                        String ssid = wifiSsid;
                        BleLog.logDebug("[BleServiceReceiver] WIFI Disconnected: " + ssid);

                        CustomGroupAlarmActivity.applyDeviceTrigger(context,
                                2, ssid, false);

                        // Cleared so that the next connect records a fresh SSID.
                        wifiSsid = null;
                    }
                }
            } else if (action.equals("kr.co.brilarex.android.button.CONNECTION_EVENT")) {
                String address = intent.getStringExtra("extra_address");
                BleLog.logDebug("[BleServiceReceiver] [" + address + "] ACTION_CONNECTION_EVENT");
                ((App) context.getApplicationContext()).getConnectionManager().processNextAction(address);
            } else if (action.equals("kr.co.brilarex.android.button.AUTO_CONNECT")) {
                BleLog.logDebug("[BleServiceReceiver] ACTION_AUTO_CONNECT");
                ((App) context.getApplicationContext()).getAutoConnectManager().retryConnect();
            } else if (action.equals("kr.co.brilarex.android.button.ALARM")) {
                String address = intent.getStringExtra("extra_address");
                // The index defaults to -1 when the extra is missing.
                int index = intent.getIntExtra("extra_alarm_index", -1);
                BleLog.logDebug("[BleServiceReceiver] [" + address + "] ACTION_ALARM: " + index);
                CustomGroupAlarmActivity.applyTimeTrigger(context, address, index);
            } else if (action.equals("kr.co.brilarex.android.button.DEVICE.SET.GROUP")) {
                String address = intent.getStringExtra("extra_address");
                int group = intent.getIntExtra("extra_group", -1);
                if (group != -1) {
                    // The broadcast group number is one-based and -1 means it is missing. For
                    // example, extra_group 3 selects group index 2.
                    group -= 1;
                    CustomActivity.applyFunctionGroup(context, address, false, group);
                }
            } else if (action.equals("restartENUSBleService")) {
                Intent service = new Intent(context, BleService.class);
                service.putExtra("extra_action", 6);
                service.putExtra("extra_address", (String)null);
                service.putExtra("extra_error", false);
                // Waits 500 ms on the receiver's thread, then restarts the service with action 6,
                // no address and no error.
                try { Thread.sleep(500); } catch (Exception e) {}
                context.startService(service);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The timer is created once and never reset to null, so later calls do nothing. The reset task
     * runs immediately, with a delay of 0, and then cancels the timer so its thread ends.
     */
    public static void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new ReceiverFlagResetTask(), 0);
        }
    }
}
