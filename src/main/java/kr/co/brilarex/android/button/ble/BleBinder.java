package kr.co.brilarex.android.button.ble;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Remote interface of the BLE service. Each call may cross processes and can therefore throw
 * RemoteException.
 */
public interface BleBinder extends IInterface {

	IBinder getBinder() throws RemoteException;
	void setEnabled(boolean enabled) throws RemoteException;
	boolean connect(String deviceAddress) throws RemoteException;
	boolean registerCallback(IBleScanCallback callback) throws RemoteException;
	/**
	 * Raw List of address strings; the stub sends it as a string list.
	 */
	List getDeviceAddresses() throws RemoteException;
	boolean isRunning() throws RemoteException;
	void disconnectAll() throws RemoteException;
	boolean isBusy() throws RemoteException;
}
