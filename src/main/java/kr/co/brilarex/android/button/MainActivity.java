/*
 * Drives the main screen of a BLE button app. The screen keeps two device lists, connected and
 * found, and forwards every device request to a bound service as a Messenger message with a
 * numeric code (101–108 for device reads and writes, 4 for the connected list, 6 for a mode
 * change). Each request first stores its caller's callback in a field of this activity, and
 * replies come back through replyMessenger to MainMessageHandler, which picks up those callbacks.
 * onCreate must run initViews before anything else, because that sets context and the lists.
 * onResume refreshes the UI and asks the service for the connected list again.
 */
package kr.co.brilarex.android.button;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import kr.co.brilarex.android.button.ble.BleBinder;
import kr.co.brilarex.android.button.ble.BleDeviceManager;
import kr.co.brilarex.android.button.ble.BleLog;
import kr.co.brilarex.android.button.ble.IBleScanCallback;
import kr.co.brilarex.android.button.ble.BleScanner;
import kr.co.brilarex.android.button.ble.BleService;
import kr.co.brilarex.android.button.ble.AutoConnectManager;
import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.ble.callback.BytesCallback;
import kr.co.brilarex.android.button.ble.callback.DataCallback;
import kr.co.brilarex.android.button.ble.callback.GattNotifyCallback;
import kr.co.brilarex.android.button.ble.callback.GattResultCallback;
import kr.co.brilarex.android.button.ble.callback.NotifyCallback;
import kr.co.brilarex.android.button.ble.callback.PacketListener;
import kr.co.brilarex.android.button.ble.callback.PacketNotifier;
import kr.co.brilarex.android.button.ble.callback.ReadCallback;
import kr.co.brilarex.android.button.ble.callback.ScanListener;
import kr.co.brilarex.android.button.settings.SettingsStore;

/**
 * Listeners, handlers and timer tasks get this activity in their constructors and reach back into
 * its package-private fields and methods, so those members are part of how they work.
 */
public class MainActivity extends Activity {
    /**
     * Static, so the callbacks are shared by every instance of this activity. They are set by
     * requestReadSettings and startModeOperation.
     */
    static PacketListener settingsCallback = null;
    static PacketNotifier modeCallback = null;
    private TextView noConnectedText; // textview_no_connected_devices
    private LinearLayout bluetoothSettingsLayout; // linearlayout_bluetooth_settings
    private Button bluetoothSettingsButton; // button_bluetooth_settings
    private LinearLayout foundDevicesLayout; // linearlayout_found_devices
    private ListView foundListView;
    private LinearLayout noFoundLayout; // linearlayout_no_found_devices
    /**
     * Assigned to this activity in initViews and null before that, so no method that uses it may
     * run before onCreate has called initViews.
     */
    Context context;

    ImageView refreshButton;
    /**
     * Both adapters wrap the same ArrayList objects held in connectedDevices and foundDevices. Any
     * change to a list must therefore be followed by notifyDataSetChanged and by the matching
     * empty-view update, or the screen shows stale rows.
     */
    DeviceListAdapter connectedAdapter;
    DeviceListAdapter foundAdapter;
    LinearLayout normalModeGuideLayout; // linearlayout_connection_guide_in_normal_mode
    /** hide forever */
    private Button normalModeDoNotShowButton; // button_connection_guide_in_normal_mode_do_not_show_again
    /** hide temp */
    private Button normalModeOkButton; // button_connection_guide_in_normal_mode_ok
    LinearLayout fullModeGuideLayout; // linearlayout_connection_guide_in_full_mode
    /** hide forever */
    private Button fullModeDoNotShowButton; // button_connection_guide_in_full_mode_do_not_show_again
    /** hide temp */
    private Button fullModeOkButton; // button_connection_guide_in_full_mode_ok
    private TextView titleText; // textview_title
    private ImageView settingsButton; // imageview_settings
    private ImageView helpButton; // imageview_help
    private TextView modeText; // textview_mode
    private TextView helpConnectionText; // textview_help_connection
    private ListView connectedListView;
    private LinearLayout noConnectedLayout; // linearlayout_no_connected_devices
    ProgressBar connectedProgress = null; // progressbar_connected_devices
    ProgressBar foundProgress = null; // progressbar_found_devices
    /**
     * Set by PairingResponseCallback, so the echo of the first-time key map opens the settings
     * screen.
     */
    boolean pairingPending = false;
    /**
     * Holds the waitConfirmation argument of the latest startModeOperation call, for whoever
     * handles the mode reply.
     */
    boolean pendingAction = false;
    LinearLayout guideLayout; // linearlayout_guide
    /** hide forever */
    private Button guideDoNotShowButton; // button_guide_do_not_show_again
    /** hide temp */
    private Button guideOkButton; // button_guide_ok
    /**
     * Each of these fields holds the caller of the latest request of its kind. A second request of
     * the same kind sent before the first is answered replaces the stored callback, so the earlier
     * caller is never notified.
     */
    GattResultCallback configCallback = null;
    GattNotifyCallback configWrittenCallback = null;
    BytesCallback batteryLevelCallback = null;
    DataCallback manufacturerNameCallback = null;
    ReadCallback revisionCallback = null;
    NotifyCallback modelNumberCallback = null;
    /**
     * Set true in connectItemSelected before the settings read is sent, and read through
     * isConnecting by other classes.
     */
    private boolean connecting = false;
    /**
     * Set true by writeButtonSettings when it falls back to reading the config first, and read
     * through isSearching.
     */
    private boolean searching = false;
    BleScanner bleHelper;
    /** ScanListener */
    private ScanListener scanListener;
    BleDeviceManager bleController;
    /** bound service callback */
    private IBleScanCallback serviceCallback;
    /**
     * Raw lists of BluetoothDevice. updateDeviceLists and moveFoundToConnected check contains
     * before adding, so each device appears at most once and in only one of the two lists.
     */
    ArrayList connectedDevices;
    private ArrayList foundDevices;
    /**
     * Non-null only while a status timeout is pending, so cancelStatusTimeout can tell whether
     * anything needs stopping.
     */
    private Timer statusTimeoutTimer = null;
    /** bound service */
    Messenger serviceMessenger = null;
    boolean serviceBound = false;
    
    /**
     * Sent as replyTo on every message to the service, so answers arrive at MainMessageHandler.
     * The Handler is built during field initialization, so it runs on the thread that created the
     * activity.
     */
    private Messenger replyMessenger = new Messenger(new Handler(new MainMessageHandler(this)));
    
    /**
     * Passed both to bindService and to unbindService; the same instance has to be used for both
     * calls.
     */
    private ServiceConnection serviceConnection = new MainServiceConnection(this);

    /** Dialog UI & mode switch */
    AlertDialog helpDialog = null;
    /**
     * Read once in onCreate from BluetoothHelper.isGuideDismissed.
     */
    boolean fullModeEnabled = false;
    /**
     * Non-null only while a search timeout is pending.
     */
    private Timer searchTimeoutTimer = null;
    /**
     * These three flags are set by writeButtonSettings to record which fixed settings packet it
     * sent. Nothing in this class clears them.
     */
    boolean hidModeRequested = false;
    boolean normalModeRequested = false;
    boolean valueModeRequested = false;
    AlertDialog appModeDialog = null; // dialog: Application mode
    Button autoConnectButton = null; // button_auto_connection
    AlertDialog disconnectDialog = null;

    /**
     * Restores the refresh control and hides both spinners before the connect request takes over
     * with its own overlay. Connecting is flagged before the request is sent, and the 10 s status
     * timeout restarts after it.
     */
    void connectItemSelected(int position) {
        // The scan is stopped first so that found devices do not keep arriving while the
        // connection is being set up.
        stopScan();
        refreshButton.setEnabled(true);
        refreshButton.setVisibility(View.VISIBLE);
        connectedProgress.setVisibility(View.GONE);
        foundProgress.setVisibility(View.INVISIBLE);
        // The device is taken from connectedAdapter at the tapped position, and its name and
        // address travel with the settings-read listener.
        BluetoothDevice device = connectedAdapter.getDevice(position);
        String deviceName = device.getName();
        String deviceAddress = device.getAddress();
        BleLog.logDebug("[MainActivity] connectedItemSelected");
        setConnecting(true);
        requestReadSettings(context, deviceAddress, new DeviceResultListener(this, deviceName, deviceAddress));
        startStatusTimeout();
    }

    /**
     * Every request to the service goes through here. When serviceMessenger is null, before the
     * service is connected or after unbinding, the request is dropped without any signal. Any
     * exception from send is printed and swallowed, so callers never learn that a request failed.
     * The address and the byte array may each be null. For example, requestReadBatteryLevel sends
     * code 105 with the address and a null buffer.
     */
    void sendMessageToService(int what, String extraAddress, byte[] sendBuffer) {
        try {
            if (serviceMessenger != null) {
                Message msg = Message.obtain(null, what);
                msg.replyTo = replyMessenger;
                Bundle data = new Bundle();
                data.putString("extra_device_address", extraAddress);
                data.putByteArray("extra_device_byte_array", sendBuffer);
                msg.setData(data);
                serviceMessenger.send(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param requestCode
     *            요청 코드
     * @param resultCode
     *            결과
     * @param data
     *            android.content.Intent (nullable)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 1 with RESULT_OK and extra_finish set to true closes this
        // screen as well. Every other result just goes on to super.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean finish = data.getBooleanExtra("extra_finish", false);
                if (finish == true) {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void showDisconnectDialog(BluetoothDevice device) {
        String address = device.getAddress();
        String deviceName = device.getName();
        // The label falls back to the bare address when the device reports no name; otherwise it
        // reads "name / address".
        String deviceInfo = address;
        if (deviceName != null) {
            deviceInfo = deviceName + " / " + address;
        }
        View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_disconnect, null);
        TextView deviceText = (TextView) dialogView.findViewById(R.id.textview_device);
        Button cancelButton = (Button) dialogView.findViewById(R.id.button_cancel);
        Button okButton = (Button) dialogView.findViewById(R.id.button_ok);
        deviceText.setText(deviceInfo);
        cancelButton.setOnClickListener(new CloseDialogListener(this));
        okButton.setOnClickListener(new DisconnectOkClickListener(this, device));
        // Kept in a field so the cancel and OK listeners can dismiss this dialog later.
        disconnectDialog = new AlertDialog.Builder(context).setTitle(this.getString(R.string.dialog_title_disconnection))
                .setView(dialogView).create();
        disconnectDialog.show();
    }

    /**
     * @param device
     *            android.bluetooth.BluetoothDevice (nullable)
     * @param moveToConnected
     *            connected 여부
     */
    void updateDeviceLists(BluetoothDevice device, boolean moveToConnected) {
        // Moves a device into the connected list (true) or the found list (false) and takes it out
        // of the other one. Because of the contains checks, a repeated call with the same
        // arguments changes nothing. Both empty views are refreshed even when neither list
        // changed.
        if (moveToConnected == true) {
            if (foundDevices.contains(device)) {
                foundDevices.remove(device);
                foundAdapter.notifyDataSetChanged();
            }
            if (!connectedDevices.contains(device)) {
                connectedDevices.add(device);
                connectedAdapter.notifyDataSetChanged();
            }
        } else {
            if (connectedDevices.contains(device)) {
                connectedDevices.remove(device);
                connectedAdapter.notifyDataSetChanged();
            }
            if (!foundDevices.contains(device)) {
                foundDevices.add(device);
                foundAdapter.notifyDataSetChanged();
            }
        }
        updateConnectedEmptyView();
        updateFoundEmptyView();
    }

    /**
     * @param context
     *            android.content.Context
     * @param message
     *            안내 문자열 (nullable)
     * @param showLink
     *            하이퍼링크 사용
     */
    void showHelpDialog(Context context, String message, boolean showLink) {
        // context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_help_main, null);
        TextView textMessage = (TextView) dialogView.findViewById(R.id.textview_message);
        Button questionButton = (Button) dialogView.findViewById(R.id.button_qna); // 질문과 답변
        Button howToButton = (Button) dialogView.findViewById(R.id.button_how_to_link_with_coda_button); // '코다 버튼'과
                                                                                                            // 연결하는
                                                                                                            // 방법
        Button okButton = (Button) dialogView.findViewById(R.id.button_ok);
        // A null message leaves the layout's own text in place. With showLink set, the message is
        // parsed as HTML so that its links show.
        if (message != null) {
            if (showLink == true) {
                // 하이퍼 링크를 사용하는 경우
                textMessage.setText(Html.fromHtml(message));
            } else {
                // 일반 텍스트
                textMessage.setText(message);
            }
        }
        questionButton.setOnClickListener(new SupportClickListener(this, context));
        howToButton.setOnClickListener(new DevSiteClickListener(this, context));
        okButton.setOnClickListener(new DismissDialogListener(this));
        // Stored in helpDialog so DismissDialogListener can close it.
        helpDialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.help)).setView(dialogView)
                .create();
        helpDialog.show();
    }

    /**
     * Nothing happens without bleController, when it has no device for the address, or when the
     * device is already connected. A device without a name is disconnected again right after being
     * listed.
     */
    void moveFoundToConnected(String address) {
        if (bleController != null) {
            BluetoothDevice device = bleController.getDevice(address);
            if (device != null && !connectedDevices.contains(device)) {
                // 찾은 기기 목록에서 삭제
                foundDevices.remove(device);
                foundAdapter.notifyDataSetChanged();
                updateFoundEmptyView();
                // 연결된 기기 목록에 추가
                connectedDevices.add(device);
                connectedAdapter.notifyDataSetChanged();
                updateConnectedEmptyView();
                // A device without a name is disconnected with keepAutoConnect and writeNormalMode
                // both false. Its address is therefore dropped from auto-connect and action 3 is
                // queued, but the device stays in the connected list until that disconnect is
                // reported.
                if (device.getName() == null) {
                    disconnectDevice(address, false, false);
                }
            }
        }
    }

    /**
     * @param deviceName
     *            기기명 (nullable)
     * @param deviceAddress
     *            기기주소 - MAC address
     */
    final void openFunctionActivity(String deviceName, String deviceAddress, final int mode, final int clickKey,
            final int doubleClickKey, final int tripleClickKey, final int longClickKey) {
        // The function screen is not opened here. The software revision is read first without an
        // overlay (showProgress false), and SoftwareRevisionCallback carries the name, address,
        // mode and four key codes on to the next step.
        requestReadSoftwareRevision(context, deviceAddress, new SoftwareRevisionCallback(this, deviceName, deviceAddress,
                mode, clickKey, doubleClickKey, tripleClickKey, longClickKey), false);
    }

    /**
     * A null address is ignored. Unless keepAutoConnect is set, the address is first removed from
     * the auto-connect manager. writeNormalMode chooses between writing normal-mode settings to the
     * button and sending request 3 through the App's service handler.
     */
    void disconnectDevice(String address, boolean keepAutoConnect, boolean writeNormalMode) {
        if (address != null) {
            BleLog.logError("[MainAcitivity] disconnectDevice(" + address + ", autoConnect:" + keepAutoConnect + ")");
            // The overlay covers both branches below. Nothing in this method hides it again, so
            // its reply path has to.
            ProgressOverlayDialog.setVisible(context, true, null, true);
            if (keepAutoConnect == false) {
                App app = (App) getApplication();
                AutoConnectManager manager = app.getAutoConnectManager();
                if (manager != null) {
                    manager.removeAddress(address, true);
                }
            }
            if (writeNormalMode == true) {
                // useNormalMode is true here, so writeButtonSettings takes its second branch and
                // sends the fixed normal-mode packet with code 103. DeviceActionListener gets the
                // write result.
                writeButtonSettings(context, address, new DeviceActionListener(this, address), true, null, null, null, null);
            } else {
                App app = (App) getApplication();
                // Without the normal-mode write, the disconnect is queued on the App's connection
                // manager as action item 3.
                app.getConnectionManager().addActionItem(3, address, false);
            }
        }
    }

    /**
     * @param deviceAddresses
     *            기기주소 목록 - MAC address
     */
    void addConnectedDevices(String[] deviceAddresses) {
        // A null array is ignored, and addresses that bleController does not know are skipped.
        // Unlike its neighbours, this method does not check bleController for null.
        if (deviceAddresses != null) {
            for (String address : deviceAddresses) {
                BluetoothDevice device = bleController.getDevice(address);
                if (device != null) {
                    updateDeviceLists(device, true);
                }
            }
        }
    }

    /**
     * @param version
     *            기기 버전 정보
     * @param address
     *            기기주소 - MAC address
     */
    void writeDefaultKeyMap(Version version, String address) {
        // Stores a preset number for the address in SettingsStore and sends a matching mode
        // packet. The number and the packet are paired in each branch. Devices at 0.6 or later in
        // HID mode get 5 (click device), 10 (Korean locale) or 3 (otherwise). In normal mode they
        // get 9 or 10, but both of those send the same type 10 packet with four -32768 codes.
        // Older devices get 7 and a type 3 packet with zero codes. Every call passes a null
        // callback and waitConfirmation false.
        if (version.isVersion0_6OrLater()) {
            if (BluetoothHelper.isHidMode(context)) {
                if (BluetoothHelper.isClickDevice(context, address)) {
                    SettingsStore.putInt(context, address, 5);
                    startModeOperation(context, address, null, false, 4, 233, 0, 0, 0);
                } else if (AppUtils.isKorean(context)) {
                    SettingsStore.putInt(context, address, 10);
                    startModeOperation(context, address, null, false, 10, -32768, 181, 182, 205);
                } else {
                    SettingsStore.putInt(context, address, 3);
                    startModeOperation(context, address, null, false, 8, 205, 181, 182, 0);
                }
            } else {
                if (BluetoothHelper.isClickDevice(context, address)) {
                    SettingsStore.putInt(context, address, 9);
                    startModeOperation(context, address, null, false, 10, -32768, -32768, -32768, -32768);
                } else {
                    SettingsStore.putInt(context, address, 10);
                    startModeOperation(context, address, null, false, 10, -32768, -32768, -32768, -32768);
                }
            }
        } else {
            SettingsStore.putInt(context, address, 7);
            startModeOperation(context, address, null, false, 3, 0, 0, 0, 0);
        }
    }

    /**
     * @param address
     *            기기주소 - MAC address
     */
    void removeConnectedDevice(String address) {
        // When bleController has no device for the address it returns null, contains(null) is
        // false, and nothing is removed.
        if (bleController != null) {
            BluetoothDevice device = bleController.getDevice(address);
            if (connectedDevices.contains(device)) {
                connectedDevices.remove(device);
                connectedAdapter.notifyDataSetChanged();
                updateConnectedEmptyView();
            }
        }
    }

    /**
     * @param address
     *            기기주소 - MAC address
     */
    void removeFoundDevice(String address) {
        // Works like removeConnectedDevice, but on the found list.
        if (bleController != null) {
            BluetoothDevice device = bleController.getDevice(address);
            if (foundDevices.contains(device)) {
                foundDevices.remove(device);
                foundAdapter.notifyDataSetChanged();
                updateFoundEmptyView();
            }
        }
    }

    /**
     * Only when setHidMode reports a change does this show the overlay, clear every auto-connect
     * address (a null address with false) and send code 6 to the service. The mode label and
     * connection guide are refreshed whether or not the mode changed.
     */
    final void changeAppMode(boolean fullMode) {
        if (BluetoothHelper.setHidMode(context, fullMode)) {
            ProgressOverlayDialog.setVisible(context, true, null, true);
            App app = (App) getApplication();
            AutoConnectManager manager = app.getAutoConnectManager();
            if (manager != null) {
                manager.removeAddress(null, false);
            }
            sendMessageToService(6, null, null);
        }
        updateModeText();
        updateConnectionGuide();
    }

    private void bindBleService() {
        Intent starter = new Intent(context, BleService.class);
        // Flags 0 leaves out BIND_AUTO_CREATE, so the binding connects only once the service is
        // running. onCreate sends service action 1 just before calling this.
        bindService(starter, serviceConnection, 0);
    }

    private void unbindBleService() {
        // The flag is cleared before unbinding, so a second call does nothing. Unbinding a
        // connection that is not bound would throw IllegalArgumentException.
        if (serviceBound == true) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    private void updateModeText() {
        if (BluetoothHelper.isHidMode(context) == true) {
            modeText.setText(getString(R.string.full_mode));
        } else {
            modeText.setText(getString(R.string.normal_mode));
        }
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout. It
     * also registers this activity with the App and creates both lists before the adapters that
     * wrap them.
     */
    private void initViews() {
        context = this;
        App app = (App) getApplication();
        app.setMainActivity(this);
        bleHelper = new BleScanner(this);
        bleController = app.getDeviceManager();
        scanListener = new ScanCallback(this);
        serviceCallback = new MainBleEventHandler(this);
        connectedDevices = new ArrayList();
        foundDevices = new ArrayList();
        connectedAdapter = new DeviceListAdapter(context, connectedDevices, true);
        foundAdapter = new DeviceListAdapter(context, foundDevices, false);
        guideLayout = (LinearLayout) findViewById(R.id.linearlayout_guide);
        guideDoNotShowButton = (Button) findViewById(R.id.button_guide_do_not_show_again);
        guideOkButton = (Button) findViewById(R.id.button_guide_ok);
        normalModeGuideLayout = (LinearLayout) findViewById(R.id.linearlayout_connection_guide_in_normal_mode);
        normalModeDoNotShowButton = (Button) findViewById(R.id.button_connection_guide_in_normal_mode_do_not_show_again);
        normalModeOkButton = (Button) findViewById(R.id.button_connection_guide_in_normal_mode_ok);
        fullModeGuideLayout = (LinearLayout) findViewById(R.id.linearlayout_connection_guide_in_full_mode);
        fullModeDoNotShowButton = (Button) findViewById(R.id.button_connection_guide_in_full_mode_do_not_show_again);
        fullModeOkButton = (Button) findViewById(R.id.button_connection_guide_in_full_mode_ok);
        titleText = (TextView) findViewById(R.id.textview_title);
        refreshButton = (ImageView) findViewById(R.id.imageview_refresh);
        settingsButton = (ImageView) findViewById(R.id.imageview_settings);
        helpButton = (ImageView) findViewById(R.id.imageview_help);
        modeText = (TextView) findViewById(R.id.textview_mode);
        helpConnectionText = (TextView) findViewById(R.id.textview_help_connection);
        connectedListView = (ListView) findViewById(R.id.listview_connected_devices);
        noConnectedLayout = (LinearLayout) findViewById(R.id.linearlayout_no_connected_devices);
        noConnectedText = (TextView) findViewById(R.id.textview_no_connected_devices);
        bluetoothSettingsLayout = (LinearLayout) findViewById(R.id.linearlayout_bluetooth_settings);
        bluetoothSettingsButton = (Button) findViewById(R.id.button_bluetooth_settings);
        foundDevicesLayout = (LinearLayout) findViewById(R.id.linearlayout_found_devices);
        foundListView = (ListView) findViewById(R.id.listview_found_devices);
        noFoundLayout = (LinearLayout) findViewById(R.id.linearlayout_no_found_devices);
        autoConnectButton = (Button) findViewById(R.id.button_auto_connection);
        connectedProgress = (ProgressBar) findViewById(R.id.progressbar_connected_devices);
        foundProgress = (ProgressBar) findViewById(R.id.progressbar_found_devices);
        guideDoNotShowButton.setOnClickListener(new GuideDismissForeverClickListener(this));
        guideOkButton.setOnClickListener(new GuideHideClickListener(this));
        normalModeDoNotShowButton.setOnClickListener(new NormalModeGuideForeverClickListener(this));
        normalModeOkButton.setOnClickListener(new NormalModeGuideHideClickListener(this));
        fullModeDoNotShowButton.setOnClickListener(new FullModeGuideForeverClickListener(this));
        fullModeOkButton.setOnClickListener(new FullModeGuideHideClickListener(this));
        titleText.setOnLongClickListener(new VersionLongClickListener(this));
        refreshButton.setOnClickListener(new RefreshClickListener(this));
        settingsButton.setOnClickListener(new AppModeClickListener(this));
        helpButton.setOnClickListener(new HelpClickListener(this));
        connectedListView.setAdapter(connectedAdapter);
        foundListView.setAdapter(foundAdapter);
        bluetoothSettingsButton.setOnClickListener(new BluetoothSettingsClickListener(this));
        autoConnectButton.setOnClickListener(new AutoConnectStopClickListener(this));
        connectedProgress.setVisibility(View.GONE);
        foundProgress.setVisibility(View.INVISIBLE);
        connectedListView.setOnItemClickListener(new DeviceItemClickListener(this));
        connectedListView.setOnItemLongClickListener(new DeviceItemLongClickListener(this));
        foundListView.setOnItemClickListener(new ConnectItemClickListener(this));
    }

    /**
     * Any pending timeout is cancelled first, so at most one is ever pending. A cancelled Timer
     * cannot be scheduled again, so a new one is made each time. StatusTimeoutTask fires after
     * 10000 ms on the Timer's own background thread, not on the UI thread.
     */
    private void startStatusTimeout() {
        cancelStatusTimeout();
        statusTimeoutTimer = new Timer();
        statusTimeoutTimer.schedule(new StatusTimeoutTask(this), 10000);
    }

    private void cancelStatusTimeout() {
        if (statusTimeoutTimer != null) {
            statusTimeoutTimer.cancel();
            statusTimeoutTimer = null;
        }
    }

    /**
     * Same pattern as startStatusTimeout, firing once after 15000 ms.
     */
    final void startSearchTimeout() {
        cancelSearchTimeout();
        searchTimeoutTimer = new Timer();
        searchTimeoutTimer.schedule(new OverlayTimeoutTask(this), 15000);
    }

    final void cancelSearchTimeout() {
        if (searchTimeoutTimer != null) {
            searchTimeoutTimer.cancel();
            searchTimeoutTimer = null;
        }
    }

    @SuppressLint("InflateParams")
    final void showAppModeDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_app_mode, null); // custom
                                                                                       // layout
        TextView guide = (TextView) dialogView.findViewById(R.id.textview_app_mode_guide);
        guide.setText(Html.fromHtml(getString(R.string.app_mode_guide)));
        Button normalModeButton = (Button) dialogView.findViewById(R.id.button_normal_mode);
        Button fullModeButton = (Button) dialogView.findViewById(R.id.button_full_mode);
        if (BluetoothHelper.isHidMode(context) == true) {
            normalModeButton.setTextColor(getResources().getColor(R.color.text_item));
            fullModeButton.setTextColor(getResources().getColor(R.color.text_highlight));
        } else {
            normalModeButton.setTextColor(getResources().getColor(R.color.text_highlight));
            if (AppUtils.isSdkVersion18() == true) {
                fullModeButton.setEnabled(false);
                fullModeButton.setTextColor(getResources().getColor(R.color.text_disabled));
            } else {
                fullModeButton.setEnabled(true);
                fullModeButton.setTextColor(getResources().getColor(R.color.text_item));
            }
        }
        normalModeButton.setOnClickListener(new NormalModeClickListener(this));
        fullModeButton.setOnClickListener(new FullModeClickListener(this));
        appModeDialog = new AlertDialog.Builder(context).setTitle(getString(R.string.app_mode_settings))
                .setView(dialogView).create();
        appModeDialog.show();
    }

    final boolean isConnecting() {
        return connecting;
    }

    /**
     * This only ever hides guides, based on the stored do-not-show flags and the current mode. For
     * example, in HID mode with the full-mode flag unset, the normal-mode guide is hidden and the
     * full-mode guide keeps whatever visibility it had.
     */
    private void updateGuideVisibility() {
        if (SettingsStore.getBoolean(context, "GUIDE_DO_NOT_SHOW_AGAIN") == true) {
            guideLayout.setVisibility(View.GONE);
        }
        boolean isHidMode = BluetoothHelper.isHidMode(context);
        if (isHidMode == true
                || SettingsStore.getBoolean(context, "CONNECTION_GUIDE_IN_NORMAL_MODE_DO_NOT_SHOW_AGAIN") == true) {
            normalModeGuideLayout.setVisibility(View.GONE);
        }
        if (isHidMode == false
                || SettingsStore.getBoolean(context, "CONNECTION_GUIDE_IN_FULL_MODE_DO_NOT_SHOW_AGAIN") == true) {
            fullModeGuideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This only ever shows the guide for the current mode and hides the other one. If the current
     * mode's guide was dismissed forever, neither branch runs and both layouts keep their
     * visibility.
     */
    private void updateConnectionGuide() {
        boolean isHidMode = BluetoothHelper.isHidMode(context);
        if (isHidMode == false
                && SettingsStore.getBoolean(context, "CONNECTION_GUIDE_IN_NORMAL_MODE_DO_NOT_SHOW_AGAIN") == false) {
            normalModeGuideLayout.setVisibility(View.VISIBLE);
            fullModeGuideLayout.setVisibility(View.GONE);
        }
        if (isHidMode == true
                && SettingsStore.getBoolean(context, "CONNECTION_GUIDE_IN_FULL_MODE_DO_NOT_SHOW_AGAIN") == false) {
            fullModeGuideLayout.setVisibility(View.VISIBLE);
            normalModeGuideLayout.setVisibility(View.GONE);
        }
    }

    final void clearFoundDevices() {
        foundDevices.clear();
        foundAdapter.notifyDataSetChanged();
        updateFoundEmptyView();
    }

    /**
     * With one or more devices the list is shown; with zero devices the placeholder layout is
     * shown instead.
     */
    final void updateConnectedEmptyView() {
        if (connectedDevices.size() > 0) {
            noConnectedLayout.setVisibility(View.GONE);
            connectedListView.setVisibility(View.VISIBLE);
        } else {
            noConnectedLayout.setVisibility(View.VISIBLE);
            connectedListView.setVisibility(View.GONE);
        }
    }

    private void updateFoundEmptyView() {
        if (foundDevices.size() > 0) {
            noFoundLayout.setVisibility(View.GONE);
            foundListView.setVisibility(View.VISIBLE);
        } else {
            noFoundLayout.setVisibility(View.VISIBLE);
            foundListView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the service for its connected list (code 4), then tries to start a scan. The spinner
     * appears only if the scan actually started.
     */
    final void refreshDevices() {
        requestConnectedList();
        updateRefreshState();
    }

    final void requestConnectedList() {
        sendMessageToService(4, null, null);
    }

    public void refreshUi() {
        updateGuideVisibility();
        updateModeText();

        // The HID layout, which hides the found section and offers Bluetooth settings, is used
        // only when AppUtils.isSdkVersion18 is false and HID mode is on. Every other case gets the
        // normal scan layout.
        if (AppUtils.isSdkVersion18() == false && BluetoothHelper.isHidMode(context) == true) {
            helpConnectionText.setText(Html.fromHtml(getString(R.string.help_connection_in_hid_mode)));
            noConnectedText.setText(getString(R.string.no_connected_devices_in_hid_mode));
            foundDevicesLayout.setVisibility(View.GONE);
            bluetoothSettingsLayout.setVisibility(View.VISIBLE);
            foundProgress.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(true);
        } else {
            helpConnectionText.setText(Html.fromHtml(getString(R.string.help_connection)));
            noConnectedText.setText(getString(R.string.no_connected_devices));
            foundDevicesLayout.setVisibility(View.VISIBLE);
            bluetoothSettingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the overlay, stores the callback, then sends code 105. The callback must be stored
     * before sending, or a fast reply would find a stale one.
     */
    public void requestReadBatteryLevel(Context context, String address, BytesCallback callback) {
        ProgressOverlayDialog.setVisible(context, true, null, true);
        batteryLevelCallback = callback;
        sendMessageToService(105, address, null);
    }

    /**
     * Code 104. Unlike the other reads, the overlay gets SpinnerResetCallback.
     */
    public void requestReadConfig(Context context, String address, GattResultCallback callback) {
        ProgressOverlayDialog.setVisible(context, true, new SpinnerResetCallback(this), true);
        configCallback = callback;
        sendMessageToService(104, address, null);
    }

    /**
     * Code 106, stored in manufacturerNameCallback.
     */
    public void requestReadManufacturerName(Context context, String address, DataCallback callback) {
        ProgressOverlayDialog.setVisible(context, true, null, true);
        manufacturerNameCallback = callback;
        sendMessageToService(106, address, null);
    }

    /**
     * Code 108, stored in modelNumberCallback.
     */
    public void requestReadModelNumber(Context context, String address, NotifyCallback callback) {
        ProgressOverlayDialog.setVisible(context, true, null, true);
        modelNumberCallback = callback;
        sendMessageToService(108, address, null);
    }

    /**
     * Code 102. The overlay gets ConnectingResetCallback, and the listener goes into the static
     * settingsCallback.
     */
    public void requestReadSettings(Context context, String address, PacketListener callback) {
        ProgressOverlayDialog.setVisible(context, true, new ConnectingResetCallback(this), true);
        settingsCallback = callback;
        sendMessageToService(102, address, null);
    }

    /**
     * @param showProgress
     *            progress 표시 여부
     */
    public void requestReadSoftwareRevision(Context context, String address, ReadCallback callback, boolean showProgress) {
        // openFunctionActivity passes false, so that read runs without the overlay.
        if (showProgress == true) {
            ProgressOverlayDialog.setVisible(context, true, null, true);
        }
        revisionCallback = callback;
        sendMessageToService(107, address, null);
    }

    /**
     * @param address 기기주소 - MAC address
     * @param useNormalMode 일반 모드 사용
     * @param useHidMode HID 모드 사용
     */
    public void writeButtonSettings(Context context, String address, GattNotifyCallback callback, Boolean useNormalMode,
            Boolean useHidMode, Boolean ledOn, Boolean enabled, Integer value) {
        // The first flag set decides what is sent: HID mode, then normal mode, then an explicit
        // value, and otherwise a read of the current config. For example, disconnectDevice passes
        // useNormalMode true, which sends ButtonSettings(true, false, false, true, 0, 0, 0, 0)
        // with code 103. The null checks come before each comparison, so unboxing a null Boolean
        // cannot throw.
        configWrittenCallback = callback;
        if (useHidMode != null && useHidMode == true) {
            this.hidModeRequested = true;
            sendMessageToService(103, address, new ButtonSettings(false, true, false, true, 0, 0, 0, 0).serialize());
        } else if (useNormalMode != null && useNormalMode == true) {
            this.normalModeRequested = true;
            sendMessageToService(103, address, new ButtonSettings(true, false, false, true, 0, 0, 0, 0).serialize());
        } else if (value != null) {
            this.valueModeRequested = true;
            sendMessageToService(103, address, new ButtonSettings(false, false, false, true, 0, value, 0, 0).serialize());
        } else {
            // In the fallback no packet is written yet. The config is read first, and
            // ConfigWriteCallback receives the requested normal, HID, LED and enabled values to
            // build the write from.
            ProgressOverlayDialog.setVisible(context, true, new SearchingResetCallback(this), true);
            this.setSearching(true);
            requestReadConfig(context, address,
                    new ConfigWriteCallback(this, useNormalMode, useHidMode, ledOn, enabled, address));
        }
    }

    /**
     * @param context
     *            android.content.Context
     * @param address
     *            기기주소 - MAC address
     * @param callback
     *            caller notification
     */
    public void startModeOperation(Context context, String address, PacketNotifier callback, boolean waitConfirmation,
            int type, int firstCode, int secondCode, int thirdCode, int fourthCode) {
        // The mode packet is built from type and the four codes, and waitConfirmation is kept in
        // pendingAction.
        ProgressOverlayDialog.setVisible(context, true, null, true);
        // Replaces the static modeCallback, so only the latest caller is notified.
        modeCallback = callback;
        pendingAction = waitConfirmation;
        sendMessageToService(101, address, DevicePacket.encode(type, firstCode, secondCode, thirdCode, fourthCode));
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    /**
     * Starts a scan reporting to serviceCallback on every call and returns whether it started. It
     * is false when the binder is missing or the call throws.
     */
    boolean startScan() {
        boolean started = false;
        App app = (App) context.getApplicationContext();
        BleBinder bleBinder = app.getBleBinder();
        if (bleBinder != null) {
            try {
                started = bleBinder.registerCallback(serviceCallback);
            } catch (Exception e) {
                // ignored
            }
        }
        return started;
    }

    /**
     * The spinner and the refresh button swap places. Unlike startup, which makes the spinner
     * INVISIBLE, turning refreshing off here sets it to GONE.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == true) {
            refreshButton.setEnabled(false);
            refreshButton.setVisibility(View.INVISIBLE);
            foundProgress.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setEnabled(true);
            refreshButton.setVisibility(View.VISIBLE);
            foundProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the scan and returns the binder's answer. It is false when the binder is missing or the
     * call throws.
     */
    boolean stopScan() {
        boolean stopped = false;
        App app = (App) context.getApplicationContext();
        BleBinder bleBinder = app.getBleBinder();
        if (bleBinder != null) {
            try {
                stopped = bleBinder.stopScanning();
            } catch (Exception e) {
                // ignored
            }
        }
        return stopped;
    }

    public void updateAutoConnectHint(boolean suppressHint) {
        // Posted with runOnUiThread, so it may be called from any thread, including service and
        // timer callbacks.
        runOnUiThread(new AutoConnectHintRunnable(this, suppressHint));
    }

    /**
     * Asks the service to connect the stored auto-connect address, the same request as tapping a
     * found button.
     */
    final void requestAutoConnect(String address) {
        ((App) getApplication()).getConnectionManager().addActionItem(2, address, false);
    }

    /**
     * Runs on the UI thread when the adapter turns off (false): no button stays connected, so both
     * lists are emptied and the refresh button comes back for a scan once it is on again.
     */
    public void updateBluetoothState(boolean enabled) {
        // Only the disabled case changes anything here; enabling the adapter leaves the lists as
        // they are.
        if (enabled == false) {
            connectedDevices.clear();
            connectedAdapter.notifyDataSetChanged();
            updateConnectedEmptyView();
            clearFoundDevices();
            setRefreshing(false);
        }
    }

    public boolean isSearching() {
        return searching;
    }

    public void updateRefreshState() {
        // When the scan cannot start, the refresh button stays enabled and the spinner stays
        // hidden.
        if (startScan() == true) {
            refreshButton.setEnabled(false);
            refreshButton.setVisibility(View.INVISIBLE);
            foundProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param savedInstanceState
     *            android.os.Bundle (nullable)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BleLog.logDebug("[MainAcitivity] onCreate(" + ((savedInstanceState != null) ? "savedInstanceState" : "null") + ")");
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_main);
        initViews();
        // initViews has set context, which this call and isGuideDismissed both use, so the order
        // of these lines matters.
        BleDeviceManager.sendServiceAction(context, 1, null, false);
        bindBleService();
        fullModeEnabled = BluetoothHelper.isGuideDismissed(context);
    }

    /**
     * @param menu
     *            android.view.Menu (nullable)
     * @return 메뉴 생성됨
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            // Adds one menu item labelled with the app version; a null menu is skipped, and true
            // is returned either way.
            menu.add("v " + AppUtils.getAppVersion(context));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        BleLog.logDebug("[MainAcitivity] onDestroy()");
        // Unbinds before super.onDestroy, so the service connection does not outlive the activity.
        unbindBleService();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        BleLog.logDebug("[MainAcitivity] onNewIntent()");
        // Replaces the stored intent so that later getIntent calls see the newest one.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Stops the 10 s status timeout while paused. The search timeout is left running.
        cancelStatusTimeout();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The UI is rebuilt on every resume, because the mode or the guide flags may have changed
        // while another screen was in front.
        refreshUi(); // reset UI
        updateAutoConnectHint(false);
        // The connected list is requested again only while the connected spinner is hidden and the
        // service is running. Otherwise the request would go nowhere or run over one already in
        // progress.
        if (connectedProgress.getVisibility() == View.GONE && bleController.isServiceRunning(context) == true) {
            requestConnectedList();
        }
    }

    /**
     * @param event
     *            android.view.MotionEvent (nullable)
     * @return 항상 false
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means this activity consumes none of the touches that its views leave
        // unhandled.
        return false;
    }
}
