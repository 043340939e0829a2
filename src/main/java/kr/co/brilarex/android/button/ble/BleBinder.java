/*
 * Declares the calls a client can make on the BLE service across a Binder; BleBinderProxy marshals
 * them and BleBinderStub unmarshals them, and every method may throw RemoteException when the call
 * crosses processes.
 */
package kr.co.brilarex.android.button.ble;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface BleBinder extends IInterface {

	IBinder getBinder() throws RemoteException;
	void updateNotification(boolean isConnected) throws RemoteException;
	boolean isDeviceReady(String deviceAddress) throws RemoteException;
	boolean registerCallback(IBleScanCallback callback) throws RemoteException;
	List getDeviceAddresses() throws RemoteException;
	boolean isHeadsetConnected() throws RemoteException;
	void checkConnectedDevices() throws RemoteException;
	boolean stopScanning() throws RemoteException;
}
