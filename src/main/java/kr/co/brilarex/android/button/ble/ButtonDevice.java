/*
 * Contract the BLE layer uses for a single button: the connection lifecycle, two ways to write
 * bytes, a set of read requests whose results these calls do not return, and error hooks that the
 * connection calls back into.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothDevice;

/**
 * One button as the service, the binder and BleConnection see it. BleDevice implements it.
 */
interface ButtonDevice
{
	void onError();

	void onErrorDiscoverServices();

	void connect(BleDeviceListener listener);

	void disconnect(boolean force);

	void sendData(byte data[]);

	void sendCommand(byte data[]);

	void release();

	String getAddress();

	BluetoothDevice getDevice();

	void requestReadSettings();

	void requestReadConfig();

	void requestReadBatteryLevel();

	void requestReadManufacturerName();

	void requestReadSoftwareRevision();

	void requestReadModelNumber();

	boolean isReady();
}
