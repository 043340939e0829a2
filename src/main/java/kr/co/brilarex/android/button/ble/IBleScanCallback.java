/*
 * As an IInterface, each method may throw RemoteException when the client is in another process or
 * has died, so callers must catch it.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback the service uses to report scan results and messages back to a client.
 */
public interface IBleScanCallback extends IInterface {

	void onScanFinished() throws RemoteException;
	void onDeviceFound(BluetoothDevice device) throws RemoteException;
	void onMessage(String message) throws RemoteException;
}
