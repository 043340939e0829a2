/*
 * Owns two java.util.Timer objects, one that starts the LE scan at once and one that ends it. This
 * object's monitor guards them, so start, stop and timeout changes do not interleave. The devices
 * map is cleared at each start, and the main activity is read again from App each time. Helpers
 * such as BleScanCallback, ScanTimerTask, StopScanTask and the dialog listeners are handed this
 * scanner.
 */
package kr.co.brilarex.android.button.ble;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Timer;
import java.util.UUID;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.ble.callback.ScanListener;

/**
 * LE scan for buttons and watcher of the adapter's on/off state. ScanTimerTask runs the scan on a
 * timer thread and StopScanTask ends it after the timeout; found devices, errors and the end of a
 * scan reach the listener on the main activity's UI thread, so nothing is reported without one.
 */
public class BleScanner {
    Context context;
    MainActivity activity;
    BluetoothAdapter adapter;
    /**
     * Replaced on each startScanning, so a restarted scan reports only to the newest listener.
     */
    ScanListener listener = null;
    /**
     * A single instance for the life of the scanner, because stopLeScan must receive the same
     * callback object that started the scan.
     */
    final BleScanCallback scanCallback;
    /** Service filter of the scan; null scans for every device. */
    UUID[] serviceUuids = null;
    /** Addresses already reported in the current scan. */
    final HashMap devices = new HashMap();
    AlertDialog dialog = null;
    /**
     * Each Timer owns its own thread, so it is cancelled and set to null before it is replaced.
     */
    private Timer scanTimer = null;
    private Timer stopTimer = null;

    public BleScanner(Context context) {
        this.context = context;
        // May be null if no main activity is registered yet; startScanning reads it again.
        activity = ((App) context.getApplicationContext()).getMainActivity();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        scanCallback = new BleScanCallback(this);
    }

    /**
     * Starts watching the adapter: BluetoothStateHandler hides the progress overlay when it turns
     * on and updates the activity when it turns off.
     */
    public void startWatchingAdapter() {
        BluetoothStateRegistrar.register(context, new BluetoothStateHandler(this));
    }

    public void stopWatchingAdapter() {
        BluetoothStateRegistrar.unregister(context);
    }

    /**
     * Stops any running scan, forgets the devices found so far and starts a new scan at once on a
     * timer thread. Returns true once the scan is requested.
     */
    public synchronized boolean startScanning(UUID[] serviceUuids, ScanListener listener) {
        // Stopping first cancels both timers, so a pending timeout from an earlier scan cannot end
        // the new one.
        stopScanning();
        this.serviceUuids = serviceUuids;
        this.listener = listener;
        // The activity may have been created again since this scanner was.
        activity = ((App) context.getApplicationContext()).getMainActivity();
        devices.clear();
        scanTimer = new Timer();
        // A delay of 0 starts the scan right away on the timer's thread instead of the caller's.
        scanTimer.schedule(new ScanTimerTask(this), 0);
        return true;
    }

    /**
     * Ends the scan without telling the listener.
     */
    public synchronized void stopScanning() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
        adapter.stopLeScan(scanCallback);
    }

    /**
     * StopScanTask ends the running scan after millis, replacing any earlier timeout.
     */
    static void setScanTimeout(BleScanner scanner, long millis) {
        // Locks the same monitor as the synchronized methods, so a timeout cannot be set while
        // stopScanning is clearing the timers.
        synchronized (scanner) {
            if (scanner.stopTimer != null)
                scanner.stopTimer.cancel();
            scanner.stopTimer = new Timer();
            // The delay counts from this call. For example, millis 10000 ends the scan ten seconds
            // after the timeout is set, however long the scan has already run.
            scanner.stopTimer.schedule(new StopScanTask(scanner), millis);
        }
    }

    /**
     * Asks, on the activity's UI thread, whether to turn Bluetooth on. OK runs
     * EnableBluetoothListener and cancel DismissListener.
     */
    void showBluetoothDialog() {
        // Without an activity, the prompt is skipped and nothing is shown.
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built with null button listeners and wired after show: getButton returns
                    // null before the dialog is shown, and listeners set directly on the buttons
                    // leave the dialog open after a click unless they dismiss it themselves.
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.app_name)
                            .setMessage(BleErrorMessages.getErrorMessage(context, 2))
                            .setPositiveButton(android.R.string.ok, null)
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new EnableBluetoothListener(BleScanner.this));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DismissListener(BleScanner.this));
                }
            });
    }
}
