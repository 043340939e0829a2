/*
 * Receiving side of the scan callback: subclasses implement the three events, and onTransact
 * decodes the one-way calls sent by BleScanCallbackProxy. asInterface returns the local object for
 * an in-process binder, wraps a remote one in a proxy, and returns null for a null binder, so a
 * missing callback reaches the service as null.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BleScanCallbackStub extends Binder implements
		IBleScanCallback {

	public BleScanCallbackStub() {
		attachInterface(this, "kr.co.brilarex.android.button.ble.IBleScanCallback");
	}

	public static IBleScanCallback asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iInterface = obj.queryLocalInterface("kr.co.brilarex.android.button.ble.IBleScanCallback");
		if (((iInterface != null) && iInterface instanceof IBleScanCallback)) {
			return (IBleScanCallback) iInterface;
		}
		return new BleScanCallbackProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result;
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("kr.co.brilarex.android.button.ble.IBleScanCallback");
			result = true;
			break;
		case TRANSACTION_onScanFinished:
			data.enforceInterface("kr.co.brilarex.android.button.ble.IBleScanCallback");
			// No writeNoException here, since the proxy sends these calls one-way and there is no
			// reply to write.
			onScanFinished();
			result = true;
			break;
		case TRANSACTION_onDeviceFound:
			data.enforceInterface("kr.co.brilarex.android.button.ble.IBleScanCallback");
			BluetoothDevice device = null;
			// Zero means the sender passed a null device, so onDeviceFound receives null.
			if (0 != data.readInt()) {
				device = BluetoothDevice.CREATOR.createFromParcel(data);
			}
			onDeviceFound(device);
			result = true;
			break;
		case TRANSACTION_onMessage:
			data.enforceInterface("kr.co.brilarex.android.button.ble.IBleScanCallback");
			onMessage(data.readString());
			result = true;
			break;
		default:
			result = super.onTransact(code, data, reply, flags);
			break;
		}
		return result;
	}

	/**
	 * Must match the codes the proxy sends; they are independent of BleBinderStub's codes because
	 * each binder carries its own interface.
	 */
	static final int TRANSACTION_onScanFinished = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_onDeviceFound = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 0;
}
