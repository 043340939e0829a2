/*
 * Keeps one instance of each BLE and function helper for the whole process, plus references to the
 * activities and the service that are currently alive, so receivers, the service and screens reach
 * each other through getApplication. checkInitialized builds the helpers in onCreate and never
 * replaces them. The activity, binder and service references are set and cleared by their owners
 * through the setters, so they may be null at any time. getFunctionActivity and getCustomActivity
 * both read the single currentActivity slot, so at most one of them is non-null.
 */
package kr.co.brilarex.android.button;

import android.app.Activity;
import android.app.Application;

import java.util.HashSet;

import kr.co.brilarex.android.button.ble.AutoConnectManager;
import kr.co.brilarex.android.button.ble.BleBinder;
import kr.co.brilarex.android.button.ble.BleConnectionManager;
import kr.co.brilarex.android.button.ble.BleDeviceManager;
import kr.co.brilarex.android.button.ble.BleService;
import kr.co.brilarex.android.button.function.ButtonFunctionHandler;
import kr.co.brilarex.android.button.function.buttoncall.ButtonCallLaunchActivity;
import kr.co.brilarex.android.button.settings.FunctionActivity;
import kr.co.brilarex.android.button.settings.custom.CustomActivity;

/**
 * Holds the objects the activities, the service and the receivers share in this process.
 */
public class App extends Application {
    /**
     * Null until the main activity sets it; BleScanner.showBluetoothDialog checks for that.
     */
    private MainActivity mainActivity = null;
    /**
     * One slot for whichever screen registered itself last; the typed getters test its class
     * instead of keeping separate fields.
     */
    private Activity currentActivity = null;
    private ButtonCallLaunchActivity buttonCallLaunchActivity = null;
    private BleBinder bleBinder = null;
    private BleService bleService = null;
    private BleDeviceManager deviceManager = null;
    private AutoConnectManager autoConnectManager = null;
    private BleConnectionManager connectionManager = null;
    private ButtonFunctionHandler buttonFunctionHandler = null;
    /** Addresses whose settings screen was opened once in this process: later launches read the config first. */
    private final HashSet<String> registeredDevices = new HashSet<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        checkInitialized();
    }

    /**
     * Creates the shared objects once. The device manager comes first, since AutoConnectManager
     * reads it in its constructor. Application.onCreate calls this on the main thread.
     */
    public void checkInitialized() {
        // Each field is built only while it is null, so a second call keeps the existing instances
        // and their state.
        if (deviceManager == null) deviceManager = new BleDeviceManager(this);
        if (autoConnectManager == null) autoConnectManager = new AutoConnectManager(this);
        if (connectionManager == null) connectionManager = new BleConnectionManager(this);
        if (buttonFunctionHandler == null) buttonFunctionHandler = new ButtonFunctionHandler(this);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public FunctionActivity getFunctionActivity() {
        // Returns null when another screen is current or none is.
        return currentActivity instanceof FunctionActivity ? (FunctionActivity) currentActivity : null;
    }

    public CustomActivity getCustomActivity() {
        return currentActivity instanceof CustomActivity ? (CustomActivity) currentActivity : null;
    }

    public ButtonCallLaunchActivity getButtonCallLaunchActivity() {
        return buttonCallLaunchActivity;
    }

    public void setButtonCallLaunchActivity(ButtonCallLaunchActivity activity) {
        buttonCallLaunchActivity = activity;
    }

    public BleBinder getBleBinder() {
        return bleBinder;
    }

    public void setBleBinder(BleBinder binder) {
        bleBinder = binder;
    }

    public BleService getBleService() {
        return bleService;
    }

    public void setBleService(BleService service) {
        bleService = service;
    }

    public BleDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public AutoConnectManager getAutoConnectManager() {
        return autoConnectManager;
    }

    public BleConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public ButtonFunctionHandler getButtonFunctionHandler() {
        return buttonFunctionHandler;
    }

    /**
     * Returns the field itself, not a copy, so additions made by callers last for the whole
     * process.
     */
    public HashSet<String> getRegisteredDevices() {
        return registeredDevices;
    }
}
