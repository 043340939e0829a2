/*
 * Service-side base for BleBinder: subclasses implement the operations, and onTransact unpacks
 * each incoming transaction code, calls the matching method and writes the reply that
 * BleBinderProxy expects. asInterface gives callers either the local object, when the binder lives
 * in the same process, or a BleBinderProxy around a remote binder.
 */
package kr.co.brilarex.android.button.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class BleBinderStub extends Binder implements BleBinder {
	public BleBinderStub() {
		// Registering the descriptor lets queryLocalInterface return this object, so in-process
		// callers get direct calls without parceling.
		attachInterface(this, "kr.co.brilarex.android.button.ble.IBleBinder");
	}

	public static BleBinder asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iInterface = obj.queryLocalInterface("kr.co.brilarex.android.button.ble.IBleBinder");
		if (((iInterface != null) && iInterface instanceof BleBinder)) {
			return (BleBinder) iInterface;
		}
		return new BleBinderProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean result;
		// Must equal the token the proxy writes; enforceInterface throws on a mismatch before any
		// argument is read.
		String str = "kr.co.brilarex.android.button.ble.IBleBinder";
		switch (code) {
		// Answers the framework's descriptor query with that same string.
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString(str);
			result = true;
			break;

		case TRANSACTION_getBinder:
			data.enforceInterface(str);
			IBinder binder = getBinder();
			// writeNoException goes before the result so the proxy's readException sees no error;
			// an exception thrown by the method propagates out of onTransact instead.
			reply.writeNoException();
			reply.writeStrongBinder(binder);
			result = true;
			break;

		case TRANSACTION_isDeviceReady:
			data.enforceInterface(str);
			boolean ready = isDeviceReady(data.readString());
			reply.writeNoException();
			reply.writeInt(ready ? 1 : 0);
			result = true;
			break;
		case TRANSACTION_updateNotification:
			data.enforceInterface(str);
			updateNotification(data.readInt() != 0);
			reply.writeNoException();
			result = true;
			break;
		case TRANSACTION_isHeadsetConnected:
			data.enforceInterface(str);
			boolean headsetConnected = isHeadsetConnected();
			reply.writeNoException();
			reply.writeInt(headsetConnected ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_registerCallback:
			data.enforceInterface(str);
			boolean scanned = registerCallback(BleScanCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			reply.writeInt(scanned ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_getDeviceAddresses:
			data.enforceInterface(str);
			List addresses = getDeviceAddresses();
			reply.writeNoException();
			reply.writeStringList(addresses);
			result = true;
			break;

		case TRANSACTION_checkConnectedDevices:
			data.enforceInterface(str);
			checkConnectedDevices();
			reply.writeNoException();
			result = true;
			break;

		case TRANSACTION_stopScanning:
			data.enforceInterface(str);
			boolean stopped = stopScanning();
			reply.writeNoException();
			reply.writeInt(stopped ? 1 : 0);
			result = true;
			break;

		// Unknown codes fall back to Binder, which handles the framework's own transactions.
		default:
			result = super.onTransact(code, data, reply, flags);
			break;
		}
		return result;
	}

	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION and need not follow method order, but each
	 * must be unique and is shared with the proxy, so changing one breaks clients built against
	 * the old value.
	 */
	static final int TRANSACTION_getBinder = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_updateNotification = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_isDeviceReady = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 6;
	static final int TRANSACTION_getDeviceAddresses = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_isHeadsetConnected = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_checkConnectedDevices = IBinder.FIRST_CALL_TRANSACTION + 5;
	static final int TRANSACTION_stopScanning = IBinder.FIRST_CALL_TRANSACTION + 7;
}
