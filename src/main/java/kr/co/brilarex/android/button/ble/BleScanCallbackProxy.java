/*
 * Sends scan events to a callback binder in another process as one-way transactions, so the sender
 * does not wait and no reply parcel is used; BleScanCallbackStub decodes them.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BleScanCallbackProxy implements IBleScanCallback {

	private IBinder remote;

	BleScanCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public void onScanFinished() throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleScanCallback");
			remote.transact(BleScanCallbackStub.TRANSACTION_onScanFinished,
					data, null, IBinder.FLAG_ONEWAY);
		} finally {
			// Only the data parcel needs recycling because one-way calls pass a null reply.
			data.recycle();
		}
	}

	@Override
	public void onDeviceFound(BluetoothDevice device) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleScanCallback");
			// A presence flag precedes the device so a null device can be sent; the stub reads the
			// flag before calling the BluetoothDevice creator.
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.remote.transact(BleScanCallbackStub.TRANSACTION_onDeviceFound,
					data, null, IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}

	@Override
	public void onMessage(String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleScanCallback");
			data.writeString(message);
			remote.transact(BleScanCallbackStub.TRANSACTION_onMessage, data,
					null, IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
