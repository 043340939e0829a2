/*
 * Android service that keeps BLE connections to supported buttons, keyed by address. Start
 * commands, binder calls and handler messages drive connectDevice, disconnectDevice and related
 * methods, which hold each ButtonDevice first in the connecting map and then in the connected map.
 * Only one connection attempt runs at a time, guarded by the connecting flag and a 45-second
 * timer. Device events return through DeviceCallbacks and are relayed through Messengers and
 * broadcasts, while updateNotification keeps a foreground notification listing connected
 * addresses. onCreate sets up all state first, and onTaskRemoved tears down devices, proxies and
 * receivers, resets startCount and sends a restart broadcast.
 */
package kr.co.brilarex.android.button.ble;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.BluetoothHelper;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.callback.ScanListener;
import kr.co.brilarex.android.button.function.ButtonFunctionHandler;
import kr.co.brilarex.android.button.settings.SettingsStore;

public class BleService extends Service {

    public static final Integer RESULT_CONNECTED = 1;
    public static final Integer RESULT_DISCONNECTED = 2;
    public static final Integer RESULT_ERROR = 3;

    /**
     * Set to 0 by the constructor and changed only through setServiceMode.
     */
    int serviceMode;
    /**
     * Nonzero makes onUnbind stop the service; onTaskRemoved sets it to 1, and start actions 1 and
     * 6 set it back to 0.
     */
    private int stopWhenUnbound;
    /**
     * The service itself, assigned in initService, so it is null until onCreate runs.
     */
    Context context;
    BleScanner scanner;
    ScanListener scanListener;
    /**
     * Caller of the current scan; set by requestScan and cleared by stopScanning, onUnbind and
     * initHelpers.
     */
    IBleScanCallback currentRequest;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Keys are address strings and values are ButtonDevice; all access goes through synchronized
     * methods.
     */
    private HashMap connectingDevices;
    /**
     * Devices whose connection completed, keyed by address; getConnectedDevices returns this same
     * map object rather than a copy.
     */
    HashMap connectedDevices;
    /**
     * DeviceCallbacks instance handed to every device.connect and told about disconnects in
     * disconnectedDevice.
     */
    private BleDeviceListener deviceCallback;
    /**
     * Taken from the App in initService; released only by a full resetConnections, and read by
     * updateNotification to pick the recording icon.
     */
    private ButtonFunctionHandler voiceRecorder = null;
    AutoConnectManager autoConnectManager = null;
    /**
     * Set true by connectDevice when an attempt starts and stays true until
     * setIsConnecting(false); while it is true, connectDevice refuses every address.
     */
    private boolean connecting = false;
    /**
     * Number given to each new BleDevice; it starts at 1 and is advanced after every device
     * creation.
     */
    private int connectAttempt = 1;


    public BleService() {
        serviceMode = 0;
        stopWhenUnbound = 0;
    }


    /*******************************
     * BleService Message Handler
     *******************************/


    Messenger replyMessenger = new Messenger(new Handler(new BleServiceHandler(this)));
    /**
     * Target for outbound messages, null until assigned; sendMessage sends nothing to a null
     * messenger.
     */
    Messenger clientMessenger = null;

    /**
     * Profile proxies; resetConnections closes each non-null one and clears it, and
     * isHeadsetConnected reads headset.
     */
    BluetoothHeadset headset = null;
    BluetoothProfile hidProfile = null;

    /**
     * Builds a message with the given id, sets replyTo to this service's replyMessenger, and fills
     * its data by id: 5 carries an address and an int result, 4 an address array, and 101 through
     * 108 an address and a byte array. Any other id goes out with no extras. A null messenger
     * sends nothing, and any exception, including a ClassCastException from a payload of the wrong
     * type, is only printed.
     */
    final void sendMessage(Messenger messenger, int messageId, Object payload, String address) {
        try {
            if (messenger != null) {
                Message message = Message.obtain(null, messageId);
                message.replyTo = replyMessenger;

                switch (messageId) {

                    case 5:
                        message.getData().putString("extra_device_address", address);
                        // The cast unboxes an Integer; a null payload throws there, and the
                        // message is never sent.
                        message.getData().putInt("extra_device_connection_result", (int) payload);
                        break;

                    case 4:
                        message.getData().putStringArray("extra_device_address_array", (String[]) payload);
                        break;

                    // Ids 101 to 108 pack the same two extras, so the receiver can tell them apart
                    // only by the message id.
                    case 101:
                        message.getData().putString("extra_device_address", address);
                        message.getData().putByteArray("extra_device_byte_array", ((byte[]) payload));
                        break;

                    case 102:
                        message.getData().putString("extra_device_address", address);
                        message.getData().putByteArray("extra_device_byte_array", ((byte[]) payload));
                        break;

                    case 103:
                        message.getData().putString("extra_device_address", address);
                        message.getData().putByteArray("extra_device_byte_array", ((byte[]) payload));
                        break;

                    case 104:
                        message.getData().putString("extra_device_address", address);
                        message.getData().putByteArray("extra_device_byte_array", ((byte[]) payload));
                        break;

                    case 105:
                        message.getData().putString("extra_device_address", address);
                        message.getData().putByteArray("extra_device_byte_array", ((byte[]) payload));
                        break;

                    case 106:
                        message.getData().putString("extra_device_address", address);
                        message.getData().putByteArray("extra_device_byte_array", ((byte[]) payload));
                        break;

                    case 107:
                        message.getData().putString("extra_device_address", address);
                        message.getData().putByteArray("extra_device_byte_array", ((byte[]) payload));
                        break;

                    case 108:
                        message.getData().putString("extra_device_address", address);
                        message.getData().putByteArray("extra_device_byte_array", ((byte[]) payload));
                        break;
                }
                // Messenger.send throws RemoteException if the receiving process is gone; the
                // catch below only prints it.
                messenger.send(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts message 1 with the address and status to replyMessenger, so this service's own
     * BleServiceHandler receives it rather than a client.
     */
    void sendDeviceStatus(String deviceAddress, int status) {
        Message message;

        try {
            message = Message.obtain(null, 1);
            message.getData().putString("extra_device_address", deviceAddress);
            message.getData().putInt("extra_device_status", status);
            replyMessenger.send(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Adds a device to the connecting list.
    private synchronized boolean addConnectingDevice(String deviceAddress, ButtonDevice device) {
        // Returns true only when the address was new; if an entry already exists, it is kept and
        // the passed device is not stored.
        boolean z = false;
        try {
            if (!this.connectingDevices.containsKey(deviceAddress)) {
                BleLog.logDebug("[BleService] addConnectingDevice(" + deviceAddress + ")");
                this.connectingDevices.put(deviceAddress, device);
                z = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Sends the DEVICE broadcast with address and status extras under the app's category; the null
     * permission argument means receivers need no permission to get it.
     */
    void broadcastDeviceStatus(String deviceAddress, int status) {
        BleLog.logDebug("[BleService] [" + deviceAddress + "] broadcast: kr.co.brilarex.android.button.DEVICE (" + ButtonEventText.getEventText(status) + ")");
        Intent intent = new Intent("kr.co.brilarex.android.button.DEVICE");
        intent.putExtra("extra_address", deviceAddress);
        intent.putExtra("extra_status", status);
        intent.addCategory("kr.co.brilarex.android.button");
        BleLog.logDebug("[BleService] category = kr.co.brilarex.android.button");
        sendBroadcast(intent, null);
    }

    /**
     * Same rule as addConnectingDevice, for the connected map: the first device stored for an
     * address stays, and a repeat returns false.
     */
    synchronized boolean addConnectedDevice(String deviceAddress, ButtonDevice device) {
        boolean z = false;
        try {
            if (!this.connectedDevices.containsKey(deviceAddress)) {
                BleLog.logDebug("[BleService] addConnectedDevice(" + deviceAddress + ")");
                this.connectedDevices.put(deviceAddress, device);
                z = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Blocks the caller for 1000 ms in serial mode and 500 ms otherwise; an interrupt only cuts
     * the pause short.
     */
    private void sleepFor(boolean serialDisconnect) {
        try {
            int n;

            if (serialDisconnect) n = 1000;
            else n = 500;
            Thread.sleep(n);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }

    /**
     * Closes both profile proxies and clears the first-run flag, so the next checkFirstRun takes
     * its first-run branch. It then disables the receiver and auto-rotate and unregisters both
     * receivers. Last, it either disconnects every device or only releases them through
     * closeDevices.
     */
    private void resetConnections(boolean disconnectAll) {
        if (headset != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            headset = null;
        }
        if (hidProfile != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HID_HOST, hidProfile);
            hidProfile = null;
        }
        SettingsStore.putBoolean(context, "IS_NOT_FIRST_RUNNING", false);
        BleServiceReceiver.setReceiverEnabled(false);
        AppUtils.setAutoRotate(context, false);
        MusicMetaReceiver.unregister(context);
        BleReceiver.unregister(context);

        // Only the full reset releases voiceRecorder; onTaskRemoved passes false, so the recorder
        // is kept across a task removal.
        if (disconnectAll) {
            if (voiceRecorder != null)
                voiceRecorder.release();
            disconnectDevices(false);
        } else {
            closeDevices();
        }
    }

    /**
     * Synchronized so that writes here and reads in isConnecting use the same lock across threads.
     */
    synchronized void setIsConnecting(boolean connecting) {
        BleLog.logDebug("[BleService] setIsConnecting(" + connecting + ")");
        this.connecting = connecting;
    }

    /**
     * Wraps the adapter's remote device in a BleDevice carrying the current attempt number, then
     * advances the counter; for example, the first device gets 1 and the counter becomes 2. An
     * invalid address makes getRemoteDevice throw IllegalArgumentException, which is printed, and
     * null is returned.
     */
    private synchronized ButtonDevice createDevice(String deviceAddress) {
        ButtonDevice device = null;
        try {
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (remoteDevice != null) {
                BleLog.logDebug("[BleService] createDevice(" + deviceAddress + ")");
                device = new BleDevice(context, remoteDevice, connectAttempt);
                incrementConnectAttempt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * A null address clears the whole connecting map and returns false; otherwise it returns true
     * only if the address was present and was removed.
     */
    final synchronized boolean removeConnectingDevice(String deviceAddress) {
        boolean z = false;
        try {
            if (deviceAddress != null) {
                if (this.connectingDevices.containsKey(deviceAddress)) {
                    BleLog.logDebug("[BleService] removeConnectingDevice(" + deviceAddress + ")");
                    this.connectingDevices.remove(deviceAddress);
                    z = true;
                }
            } else {
                BleLog.logDebug("[BleService] removeConnectingDevice(null)");
                this.connectingDevices.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Returns true only when an entry for the address existed and was removed.
     */
    final synchronized boolean removeConnectedDevice(String deviceAddress) {
        boolean z = false;
        try {
            if (connectedDevices.containsKey(deviceAddress)) {
                BleLog.logDebug("[BleService] removeConnectedDevice(" + deviceAddress + ")");
                connectedDevices.remove(deviceAddress);
                z = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Null when the address is not connected; connectDevice and checkConnectedDevices use that
     * null to decide whether to connect.
     */
    final synchronized ButtonDevice getConnectedDevice(String deviceAddress) {
        ButtonDevice connectedDevice;
        connectedDevice = null;
        try {
            connectedDevice = (ButtonDevice) connectedDevices.get(deviceAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectedDevice;
    }

    /**
     * On a later run with HID mode on, starts the receiver timer. Otherwise, including the very
     * first run, it records that a run happened and disables the receiver. Example: flag false
     * gives flag true and the receiver off; the next onCreate with HID mode on starts the timer.
     */
    private void checkFirstRun() {
        if (SettingsStore.getBoolean(context, "IS_NOT_FIRST_RUNNING") && BluetoothHelper.isHidMode(context))
            BleServiceReceiver.startTimer();
        else {
            SettingsStore.putBoolean(context, "IS_NOT_FIRST_RUNNING", true);
            BleServiceReceiver.setReceiverEnabled(false);
        }
    }

    /**
     * getProfileProxy returns at once; the proxy is delivered later to the listener.
     */
    private void requestHeadsetProxy() {
        bluetoothAdapter.getProfileProxy(context, new HeadsetServiceListener(this), BluetoothProfile.HEADSET);
    }

    /**
     * Same asynchronous request, for the HID host profile.
     */
    private void requestHidProxy() {
        bluetoothAdapter.getProfileProxy(context, new ProfileServiceListener(this), BluetoothProfile.HID_HOST);
    }

    /**
     * Called from the synchronized checkConnectedDevices, so other synchronized methods wait
     * through each 500 ms pause.
     */
    private void sleepHalfSecond() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * scanListener must be set before requestScan passes it to the scanner.
     */
    private void initHelpers() {
        // Drops any earlier scan caller before the new scanner exists.
        currentRequest = null;
        scanner = new BleScanner(this);
        scanner.startWatchingAdapter();
        scanListener = new BleServiceCallbacks(this);
    }

    /**
     * Must run first in onCreate, because every other method reads context, the adapter, the
     * auto-connect manager or the two maps created here.
     */
    private void initService() {
        context = this;
        ((App) getApplication()).setBleService(this);
        voiceRecorder = ((App) getApplication()).getButtonFunctionHandler();
        autoConnectManager = ((App) getApplication()).getAutoConnectManager();
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null on hardware without Bluetooth.
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Raw HashMaps, so each read casts its entry to ButtonDevice.
        connectingDevices = new HashMap();
        connectedDevices = new HashMap();
        deviceCallback = new DeviceCallbacks(this);
        initHelpers();
    }


    /**
     * Sent last in onTaskRemoved, with no extras or category.
     */
    private void sendRestartBroadcast() {
        sendBroadcast(new Intent("restartENUSBleService"));
    }

    /**
     * Cancels any pending timer, then schedules ServiceTimerTask once after 45000 ms, so each
     * connection attempt gets its own 45-second window.
     */
    private synchronized void startConnectingTimer() {
        cancelConnectingTimer();
        BleLog.logDebug("[BleService] setConnectingDeviceTimer(45000)");
        connectingTimer = new Timer();
        connectingTimer.schedule(new ServiceTimerTask(this), 45000);
    }

    /**
     * Timer.cancel discards the pending task and ends the timer thread; nulling the field makes a
     * repeat call do nothing.
     */
    final synchronized void cancelConnectingTimer() {
        if (connectingTimer != null) {
            BleLog.logDebug("[BleService] cancelConnectingTimer()");
            connectingTimer.cancel();
            connectingTimer = null;
        }
    }

    /**
     * The check below puts the counter back to 1 once int overflow makes it negative:
     * Integer.MAX_VALUE plus 1 wraps to MIN_VALUE and is then reset, so attempt numbers stay
     * positive.
     */
    private synchronized void incrementConnectAttempt() {
        connectAttempt++;
        if (connectAttempt < 1) {
            connectAttempt = 1;
        }
    }

    /**
     * Shows a full-mode toast, turns HID mode on and passes null to the auto-connect manager's
     * removeAddress. When a main activity is registered, it runs ServiceActivityTask through
     * runOnUiThread, which runs it at once on the UI thread and queues it from any other thread.
     */
    private void enterFullMode() {
        AppUtils.showToast(context, "[" + context.getString(R.string.app_name) + "] " + context.getString(R.string.full_mode));
        BluetoothHelper.setHidMode(context, true);
        autoConnectManager.removeAddress(null, false);
        // Null when no MainActivity is registered with the App.
        MainActivity activity = ((App) getApplication()).getMainActivity();
        if (activity != null) {
            activity.runOnUiThread(new ServiceActivityTask(this, activity));
        }
    }

    public void setServiceMode(int serviceMode) {
        this.serviceMode = serviceMode;
    }

    /**
     * Posts message 8 with no data to this service's own handler, so the address appears only in
     * the log.
     */
    public synchronized void notifyDiscoverServicesError(String address) {
        BleLog.logDebug("[BleService] errorDiscoverServicesInConnectingDeviceInNotUIThread(" + address + ")");
        try {
            Message message = Message.obtain(null, 8);
            replyMessenger.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the address up in the connected map first and falls back to the connecting map. It
     * then passes the device found (null if in neither) and the link-lost flag to
     * deviceCallback.onDisconnected; no map entry is removed here.
     */
    synchronized void disconnectedDevice(String deviceAddress, boolean error) {
        try {
            ButtonDevice device = (ButtonDevice) connectedDevices.get(deviceAddress);
            if (device != null)
                BleLog.logWarning("[BleService] [" + deviceAddress + "] disconnectedDevice(): from CONNECTED");
            else {
                BleLog.logWarning("[BleService] [" + deviceAddress + "] disconnectedDevice(): from CONNECTING");
                device = (ButtonDevice) connectingDevices.get(deviceAddress);
            }
            if (deviceCallback != null)
                deviceCallback.onDisconnected(device, error);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the ongoing foreground notification. The text is the connected addresses joined by
     * " / " (devices A and B give "A / B"), or the no-devices string when the map is empty. The
     * icon follows the device count, is replaced by the recording icon while voiceRecorder
     * records, and a vibration is added only when isConnected is true. startForeground with id 1
     * replaces the previous notification.
     */
    public void updateNotification(boolean isConnected) {
        String title = getString(R.string.app_name);
        StringBuilder text = new StringBuilder();
        int connectedDeviceSize = connectedDevices.size();
        if (connectedDeviceSize > 0) {
            Iterator deviceIterator = connectedDevices.values().iterator();
            while (deviceIterator.hasNext()) {
                ButtonDevice device = (ButtonDevice) deviceIterator.next();
                // The device address is what gets listed; a null address is skipped.
                String name = device.getAddress();
                if (name != null) {
                    text.append(name);
                    // A separator is appended only when the iterator has another device.
                    if (deviceIterator.hasNext()) {
                        text.append(" / ");
                    }
                }
            }
        } else {
            text.append(getString(R.string.no_connected_devices));
        }
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for request code 0, so a tap
        // opens MainActivity with these flags.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setOngoing(true);
        if (connectedDeviceSize > 0) {
            builder.setSmallIcon(R.drawable.ic_launcher);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher_disconnected);
        }
        // Set after the connection icon, so it takes precedence while recording or call recording
        // is active.
        if (voiceRecorder != null && (voiceRecorder.isRecording() || voiceRecorder.isRecordingCall())) {
            builder.setSmallIcon(R.drawable.ic_launcher_voice_recording);
        }
        if (isConnected) {
            // Pattern: wait 0 ms, then vibrate 50 ms.
            builder.setVibrate(new long[]{0, 50L});
        }
        startForeground(1, builder.build());
    }

    /**
     * False while the headset proxy is null; otherwise true when the headset profile reports at
     * least one connected device. An exception from the proxy also gives false.
     */
    public boolean isHeadsetConnected() {
        boolean z = false;
        try {
            if (headset != null) {
                List<BluetoothDevice> connectedDevices = headset.getConnectedDevices();
                if (connectedDevices.size() > 0) z = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }


    /**
     * Counts start action 6 since the service was created or its task last removed; only the first
     * one does the real start.
     */
    private int startCount = 0;

    /**
     * The scan has no address filter; results flow through scanListener to currentRequest.
     */
    boolean requestScan(IBleScanCallback callback) {
        // Replaces any earlier caller, so only the latest request receives results.
        currentRequest = callback;
        return scanner.startScanning(null, scanListener);
    }

    /**
     * Does anything only while BleServiceReceiver is disabled. For each GATT device with a
     * supported name, it enters full mode if the device is bonded and HID mode was off when the
     * pass began. It then calls connectDevice for addresses not yet connected. connectDevice
     * refuses while its connecting flag is set, so once one start succeeds, later devices in the
     * pass are refused unless that flag is cleared in between.
     */
    synchronized void checkConnectedDevices() {
        if (!BleServiceReceiver.isReceiverEnabled()) {
            // Asking for both connected and disconnected GATT states means devices the stack knows
            // about but that are now disconnected are also tried.
            List<BluetoothDevice> devices = bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT, new int[]{BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED});
            int size = devices.size();

            if (size == 0) {
                // One retry after 500 ms handles an empty first answer.
                sleepHalfSecond();
                devices = bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT, new int[]{BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED});
                size = devices.size();
            }

            BleLog.logDebug("[BleService] checkConnectedDevices() size=" + size);

            if (size > 0) {
                sleepHalfSecond();

                boolean isFullMode = BluetoothHelper.isHidMode(context);
                boolean connected = false;
                for (int i = 0; i < size; i++) {

                    BluetoothDevice device = devices.get(i);
                    if (device != null && BluetoothHelper.isSupportedDeviceName(device.getName())) {

                        if (device.getBondState() == BluetoothDevice.BOND_BONDED && !isFullMode)
                            enterFullMode();

                        if (getConnectedDevice(device.getAddress()) == null) {
                            connected = connectDevice(device.getAddress());
                            // Pauses only after a successful start, and never after the last
                            // device.
                            if (i + 1 < size && connected) sleepHalfSecond();
                        }
                    }
                }

                return;
            }
        }

    }

    /**
     * With devices connected, it copies them into a list so the map may change while they
     * disconnect. It waits once, then disconnects each with a pause between them. Example: three
     * devices in serial mode take 1 s, A, 1 s, B, 1 s, C, about 3 s, all under the service lock.
     * Only the empty case clears the connecting flag and the connecting map, because the other
     * path returns early.
     */
    synchronized void disconnectDevices(boolean serialDisconnect) {
        try {
            if (connectedDevices.size() > 0) {
                BleLog.logDebug("[BleService] disconnectDevices(" + serialDisconnect + ")");

                ArrayList devices = new ArrayList();
                for (Object device : connectedDevices.values()) {
                    devices.add(device);
                }
                sleepFor(serialDisconnect);

                int size = devices.size();
                for (int i = 0; i < size; i++) {
                    ButtonDevice device = (ButtonDevice) devices.get(i);
                    if (device != null) device.disconnect(serialDisconnect);
                    if (i + 1 < size) sleepFor(serialDisconnect);
                }
                return;
            }
            setIsConnecting(false);
            removeConnectingDevice(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at most one connection at a time. It returns false while the connecting flag is set,
     * when the address is already connected, or when createDevice gives null. Otherwise it sets
     * the flag, records the device as connecting and arms the 45-second timer, all before calling
     * connect, so all three are in place when callbacks arrive. True means an attempt started, not
     * that it succeeded.
     */
    synchronized boolean connectDevice(String deviceAddress) {
        boolean z = false;
        try {
            if (!isConnecting()) {
                if (getConnectedDevice(deviceAddress) != null) {
                    BleLog.logWarning("[BleService] [" + deviceAddress + "] connectDevice() => Failed because of CONNECTED");
                } else {
                    ButtonDevice device = createDevice(deviceAddress);
                    if (device != null) {
                        BleLog.logWarning("[BleService] [" + deviceAddress + "] connectDevice()");
                        setIsConnecting(true);
                        // If the address is already in the connecting map, the earlier device
                        // stays there and this new one is not recorded.
                        addConnectingDevice(deviceAddress, device);
                        startConnectingTimer();
                        device.connect(deviceCallback);
                        z = true;
                    }
                }
            } else {
                BleLog.logWarning("[BleService] [" + deviceAddress + "] connectDevice() => Failed because of CONNECTING");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Acts only on connected devices; an address that is still connecting is left alone.
     */
    synchronized void disconnectDevice(String deviceAddress) {
        try {
            ButtonDevice device = (ButtonDevice) connectedDevices.get(deviceAddress);
            if (device != null) {
                BleLog.logWarning("[BleService] [" + deviceAddress + "] disconnectDevice()");
                device.disconnect(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs on each call; synchronized so it sees writes from setIsConnecting made on other
     * threads.
     */
    public synchronized boolean isConnecting() {
        BleLog.logDebug("[BleService] isConnecting(): " + connecting);
        return connecting;
    }

    /**
     * Acts only when exactly one device is connecting; with none or several it does nothing.
     */
    public synchronized void errorConnectingDevice() {
        BleLog.logDebug("[BleService] errorConnectingDevice()");
        if (connectingDevices.size() == 1) {
            Iterator deviceIterator = connectingDevices.values().iterator();
            if (deviceIterator.hasNext()) {
                ButtonDevice device = (ButtonDevice) deviceIterator.next();
                if (device != null) device.onError();
            }
        }
    }

    /**
     * False for an unknown address or before initService has created the map; otherwise the
     * device's own isReady result.
     */
    public synchronized boolean isDeviceReady(String deviceAddress) {
        ButtonDevice device;
        if (connectedDevices != null) {
            device = (ButtonDevice) connectedDevices.get(deviceAddress);
            if (device != null) {
                return device.isReady();
            }
        }
        return false;
    }

    /**
     * Same single-device rule as errorConnectingDevice, but forwards a service-discovery error
     * instead.
     */
    public synchronized void errorDiscoverServicesInConnectingDevice() {
        BleLog.logDebug("[BleService] errorDiscoverServicesInConnectingDevice()");
        if (connectingDevices.size() == 1) {
            Iterator deviceIterator = connectingDevices.values().iterator();
            if (deviceIterator.hasNext()) {
                ButtonDevice device = (ButtonDevice) deviceIterator.next();
                if (device != null) device.onErrorDiscoverServices();
            }
        }
    }

    /**
     * Acts only when the address belongs to a supported device and HID mode is off. It enters full
     * mode, then disconnects every connected device except that address; in any other case nothing
     * happens. Example: with A and B connected, a call with B disconnects A and keeps B.
     */
    public synchronized void disconnectOtherDevices(String deviceAddress) {
        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (device != null && BluetoothHelper.isSupportedDeviceName(device.getName())
                    && !BluetoothHelper.isHidMode(context)) {
                enterFullMode();
                if (connectedDevices.size() > 0) {
                    Iterator deviceIterator = connectedDevices.values().iterator();
                    while (deviceIterator.hasNext()) {
                        ButtonDevice d = (ButtonDevice) deviceIterator.next();
                        if (d != null && !d.getAddress().equals(deviceAddress)) {
                            d.disconnect(true);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts message 9 with no data to this service's own handler, so the work runs on that
     * handler's thread rather than the caller's.
     */
    public synchronized void notifyConnectingTimeout() {
        BleLog.logDebug("[BleService] errorConnectingDeviceTimerExpiredInNotUIThread()");
        try {
            Message message = Message.obtain(null, 9);
            replyMessenger.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes null to the auto-connect manager's removeAddress, then forwards the error to the
     * connecting device if there is exactly one.
     */
    public synchronized void handleConnectingTimeout() {
        BleLog.logDebug("[BleService] errorConnectingDeviceTimerExpiredInNotUIThread()");
        autoConnectManager.removeAddress(null, false);
        errorConnectingDevice();
    }

    /**
     * Releases every connected device without sending a disconnect. The devices are copied into a
     * list first, so the loop is unaffected if release changes the map. The connecting flag and
     * the connecting map are cleared in every case, even with nothing connected.
     */
    synchronized void closeDevices() {
        try {
            if (connectedDevices.size() > 0) {
                BleLog.logDebug("[BleService] closeDevices");

                ArrayList devices = new ArrayList();
                Iterator it = connectedDevices.values().iterator();
                while (it.hasNext()) {
                    devices.add(it.next());
                }

                int size = devices.size();
                for (int i = 0; i < size; i++) {
                    ButtonDevice device = (ButtonDevice) devices.get(i);
                    if (device != null) device.release();
                }
            }

            setIsConnecting(false);
            removeConnectingDevice(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the caller before stopping, so no later result reaches it; always returns true.
     */
    boolean stopScanning() {
        currentRequest = null;
        scanner.stopScanning();
        return true;
    }

    /**
     * Returns the map object itself, not a copy, so it shows later changes made by the service.
     */
    public synchronized HashMap getConnectedDevices() {
        return connectedDevices;
    }


    /*******************************
     * BleService Overrides
     *******************************/

    private final BleServiceBinder binder = new BleServiceBinder(this);

    /**
     * Every client receives the same binder instance, created with the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        BleLog.logDebug("[BleService] onBind()");
        return binder;
    }

    /**
     * initService runs first because every later call uses context, bluetoothAdapter,
     * autoConnectManager or the maps it creates. updateNotification(false) then puts the service
     * in the foreground with the no-devices text and no vibration.
     */
    @Override
    public void onCreate() {
        BleLog.logDebug("[BleService] onCreate( " + startCount + " )");
        super.onCreate();
        initService();
        updateNotification(false);
        requestHeadsetProxy();
        requestHidProxy();
        checkFirstRun();
        AppUtils.setAutoRotate(context, true);
        MusicMetaReceiver.register(context);
        BleReceiver.register(context);
        autoConnectManager.scheduleAutoConnect(false, 0);
    }

    /**
     * Stops scanning and adapter watching only when a scanner was created.
     */
    @Override
    public void onDestroy() {
        BleLog.logDebug("[BleService] onDestroy()");
        if (scanner != null) {
            scanner.stopScanning();
            scanner.stopWatchingAdapter();
        }

        super.onDestroy();
    }

    /**
     * The pending 45-second connection timeout, or null when none; only the synchronized start and
     * cancel methods touch it.
     */
    private Timer connectingTimer = null;

    /**
     * Dispatches on the extra_action int, which is 0 when absent and matches no case. Action 1
     * clears stopWhenUnbound, 2 connects unless BleReceiver reports a connection in progress, 3
     * disconnects, 4 reports a disconnect with extra_error as link-lost, 5 disconnects all and 6
     * is the start action. A null intent, as on a sticky restart, does nothing. START_STICKY asks
     * the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int action = intent.getIntExtra("extra_action", 0);
            String address = intent.getStringExtra("extra_address");
            boolean isLinkLost = intent.getBooleanExtra("extra_error", false);

            BleLog.logDebug("[BleService] onStartCommand(action:" + action + ", address:" + address + ", flags:" + flags + ", startId:" + startId + ")");

            switch (action) {

                case 1:
                    stopWhenUnbound = 0;
                    break;

                // connect device
                case 2:
                    if (!BleReceiver.isConnecting()) {
                        // A null address is skipped without logging.
                        if (address != null) connectDevice(address);
                    } else {
                        BleLog.logError("[BleService] ACTION_CONNECT_DEVICE: Failed because of HID Connecting or Disconnecting");
                    }
                    break;

                // disconnect device
                case 3:
                    if (address != null) disconnectDevice(address);
                    break;

                // device disconnected
                case 4:
                    if (address != null) disconnectedDevice(address, isLinkLost);
                    break;

                // disconnect all devices
                case 5:
                    disconnectDevices(false);
                    break;

                // start service
                case 6:
                    stopWhenUnbound = 0;
                    // Only the first action 6 after creation or a task removal registers the
                    // receiver and reconnects; later ones just count.
                    if (startCount == 0) {
                        BleReceiver.register(context);
                        BleLog.logDebug("[BleService] onStartCommand( action: realStart )");
                        // Does anything only while BleServiceReceiver is disabled.
                        checkConnectedDevices();
                    } else {
                        BleLog.logDebug("[BleService] onStartCommand(action: Oops!!! )");
                    }
                    startCount++;
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Marks the service to stop on the next unbind and releases devices without disconnecting
     * them. It also resets the proxies, receivers and first-run flag, and sets startCount to 0 so
     * the next action 6 does the real start again. The restart broadcast goes out last, after this
     * teardown.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        BleLog.logDebug("[BleService] onTaskRemoved");
        stopWhenUnbound = 1;
        resetConnections(false);
        startCount = 0;
        super.onTaskRemoved(rootIntent);
        sendRestartBroadcast();
    }

    /**
     * Clears the scan caller so results no longer reach it, and stops the service only if
     * onTaskRemoved set stopWhenUnbound and no action 1 or 6 has cleared it since. It returns the
     * superclass result, which is false by default.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        BleLog.logDebug("[BleService] onUnbind()");
        currentRequest = null;
        boolean ret = super.onUnbind(intent);
        if (stopWhenUnbound != 0) {
            stopSelf();
        }
        return ret;
    }
}
