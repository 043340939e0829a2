/*
 * Owns one BluetoothGatt for one ButtonDevice and guards its lifecycle with flags changed under
 * the object's lock. connect opens the gatt, and discoverServices requests discovery once and arms
 * a 10-second DiscoverTimeoutTask. disconnect asks for the link to drop and records whether to
 * unbond. close unbonds if asked, releases the gatt and clears every flag so connect can run
 * again. The read and write helpers look up characteristics through BleButton and only start GATT
 * operations; their results arrive through the gattCallback passed to the constructor.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Timer;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.BluetoothHelper;
import kr.co.brilarex.android.button.ble.callback.VoidCallback;

public class BleConnection {

    private Context context;
    private BluetoothGatt gatt;
    /**
     * These flags are read and written only in synchronized methods. connected becomes true as
     * soon as connectGatt returns a gatt object, not when the link is actually up.
     */
    private boolean discovering = false;
    private boolean connected = false;
    private boolean disconnecting = false;
    private boolean removeBondOnDisconnect = false;
    /**
     * A new Timer is created per discovery request. cancelDiscoverServicesTimer stops it, so a
     * timeout that has not started yet will not run.
     */
    private Timer discoverTimer = null;
    private ButtonDevice device;
    private BluetoothGattCallback gattCallback;
    /**
     * Set by discoverServices and invoked by DiscoverTimeoutTask on the timer thread.
     */
    VoidCallback callback = null;


    public BleConnection(Context context, ButtonDevice device, BluetoothGattCallback gattCallback) {
        this.context = context;
        this.device = device;
        this.gattCallback = gattCallback;
    }

    /**
     * Restarts the 10-second timeout. If nothing cancels it, DiscoverTimeoutTask calls the stored
     * callback on the timer's thread.
     */
    synchronized private void startDiscoverServicesTimer() {
        cancelDiscoverServicesTimer();
        BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] setDiscoverServicesTimer()");
        discoverTimer = new Timer();
        discoverTimer.schedule(new DiscoverTimeoutTask(this), 10000);
    }

    /**
     * When no timer is armed, this only logs. close calls it every time.
     */
    synchronized public void cancelDiscoverServicesTimer() {
        BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] cancelDiscoverServicesTimer()");
        if (discoverTimer != null) {
            discoverTimer.cancel();
            discoverTimer = null;
        }
    }

    /**
     * 서비스 검색 요청
     */
    synchronized public void discoverServices(VoidCallback callback) {
        try {
            // The 200 ms sleep runs while holding this object's lock, so other synchronized calls
            // on this connection wait behind it.
            Thread.sleep(200);
            // The callback is replaced on every call, even when the request is then refused, so a
            // timer armed earlier will invoke the newest callback.
            this.callback = callback;

            if (gatt != null) {
                if (!discovering) {
                    // discovering is set only when the request was accepted. Further requests are
                    // ignored until setDiscovering or close clears it.
                    boolean result = gatt.discoverServices();
                    if (result) {
                        discovering = true;
                        startDiscoverServicesTimer();
                    }
                    BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] discoverServices(): " + result);
                } else
                    BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] discoverServices(): mIsDiscoveringService == true");
            } else
                BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] discoverServices(): mGatt == null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing this lets the next discoverServices call issue a new request. It does not cancel
     * the timeout timer; that needs cancelDiscoverServicesTimer.
     */
    synchronized public void setDiscovering(boolean discover) {
        discovering = discover;
    }

    synchronized public boolean isDisconnecting() {
        return disconnecting;
    }

    // Disconnect the GATT server
    synchronized public void disconnect(boolean removeBond) {
        // Without a gatt nothing is recorded: the removeBond choice is dropped and disconnecting
        // stays false.
        try {
            if (gatt != null) {
                BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] disconnect(removeBond:" + removeBond + ")");
                disconnecting = true;
                gatt.disconnect();
                // The bond is not removed here. close consumes this flag.
                removeBondOnDisconnect = removeBond;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Close the GATT server
    synchronized public void close() {
        try {
            // Bond removal runs before gatt.close(), and the flag is cleared first, so it happens
            // at most once per disconnect.
            if (removeBondOnDisconnect) {
                BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] mDoRemoveBond:true");
                removeBondOnDisconnect = false;
                // removeBond is static synchronized, so it locks the class rather than this
                // instance.
                removeBond(device.getDevice());
            } else
                BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] mDoRemoveBond:false");

            if (gatt != null) {
                BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] close()");
                // Setting gatt to null after close is what lets connect open a new one.
                gatt.close();
                gatt = null;
            }

            // Resets every state flag so connect can open a new gatt.
            cancelDiscoverServicesTimer();
            discovering = false;
            connected = false;
            disconnecting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized public boolean isConnected() {
        return connected;
    }

    synchronized public boolean connect() {
        try {
            // While a gatt already exists, this does nothing and returns false. close must run
            // first.
            if (gatt == null) {
                BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] connect()");

                // The application object must be App. Otherwise this cast throws, and the catch
                // makes connect return false.
                AutoConnectManager autoConnectManager = ((App) context.getApplicationContext()).getAutoConnectManager();
                if (autoConnectManager != null)
                    autoConnectManager.markAttemptStart();

                // The second argument of connectGatt is autoConnect, chosen by
                // BluetoothHelper.isFullModeSupported. With true, the platform waits for the
                // device to become available instead of connecting directly.
                gatt = device.getDevice().connectGatt(context, BluetoothHelper.isFullModeSupported(context), gattCallback);
                if (gatt != null) {
                    // connected only means a gatt object exists. The actual connection state is
                    // reported later through gattCallback.
                    connected = true;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * BluetoothDevice.removeBond is not part of the public SDK, so it is looked up and invoked by
     * reflection. Any failure, including a missing method, is only printed.
     */
    synchronized public static void removeBond(BluetoothDevice device) {
        try {
            BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] removeBond()");
            device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Write config characteristic
     *
     * @param value: Config value
     */
    public void writeConfig(byte[] value) {
        // A null value makes logBytes throw inside the try, so the exception is printed and
        // nothing is written.
        if (gatt != null) {
            try {
                BluetoothGattCharacteristic configCharacteristic = BleButton.getConfigCharacteristic(gatt);
                if (configCharacteristic != null) {
                    BleLog.logBytes("[BleConnect] [" + device.getAddress() + "] writeConfig()", value);
                    configCharacteristic.setValue(value);
                    // This only starts the write; completion is reported through gattCallback.
                    gatt.writeCharacteristic(configCharacteristic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the other read helpers, this does nothing when there is no gatt or the characteristic
     * is missing. The read value arrives later through gattCallback.
     */
    public void readConfig() {
        if (gatt != null) {
            try {
                BluetoothGattCharacteristic configCharacteristic = BleButton.getConfigCharacteristic(gatt);
                if (configCharacteristic != null) {
                    BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] readConfig()");
                    gatt.readCharacteristic(configCharacteristic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Battery service 읽기
     */
    public void readBatteryLevel() {
        if (gatt != null) {
            try {
                BluetoothGattCharacteristic battLevelCharacteristic = BleButton.getBatteryLevelCharacteristic(gatt);
                if (battLevelCharacteristic != null) {
                    BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] readBatteryLevel()");
                    gatt.readCharacteristic(battLevelCharacteristic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void readSettings() {
        if (gatt != null) {
            try {
                BluetoothGattCharacteristic settingsCharacteristic = BleButton.getSettingsCharacteristic(gatt);
                if (settingsCharacteristic != null) {
                    BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] readSettings()");
                    gatt.readCharacteristic(settingsCharacteristic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void writeSettings(byte[] value) {
        // Unlike writeConfig, a null value is rejected before any lookup.
        if (gatt != null && value != null) {
            try {
                BluetoothGattCharacteristic characteristic = BleButton.getSettingsCharacteristic(gatt);
                if (characteristic != null) {
                    BleLog.logBytes("[BleConnect] [" + device.getAddress() + "] writeSettings()", value);
                    characteristic.setValue(value);
                    gatt.writeCharacteristic(characteristic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 제조사 정보 서비스 읽기
     */

    public void readManufacturerName() {
        if (gatt != null) {
            try {
                BluetoothGattCharacteristic manufacturerNameCharacteristic = BleButton.getManufacturerNameCharacteristic(gatt);
                if (manufacturerNameCharacteristic != null) {
                    BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] readManufacturerName()");
                    gatt.readCharacteristic(manufacturerNameCharacteristic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 버튼 소프트웨어 버전 읽기
     */
    public void readSoftwareRevision() {
        if (gatt != null) {
            try {
                BluetoothGattCharacteristic softwareRevisionCharacteristic = BleButton.getSoftwareRevisionCharacteristic(gatt);
                if (softwareRevisionCharacteristic != null) {
                    BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] readSoftwareRevision()");
                    gatt.readCharacteristic(softwareRevisionCharacteristic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void readModelNumber() {
        if (gatt != null) {
            try {
                BluetoothGattCharacteristic modelNumberCharacteristic = BleButton.getModelNumberCharacteristic(gatt);
                if (modelNumberCharacteristic != null) {
                    BleLog.logDebug("[BleConnect] [" + device.getAddress() + "] readModelNumber()");
                    gatt.readCharacteristic(modelNumberCharacteristic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
