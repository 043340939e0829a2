/*
 * Client-side BleBinder that turns each call into a synchronous Binder transaction on a remote
 * IBinder, as returned by BleBinderStub.asInterface for a binder in another process. Every method
 * follows the same order: write the interface token, write the arguments, transact with flags 0 so
 * the caller blocks for the reply, rethrow any remote exception with readException, then read the
 * result. Transaction codes come from BleBinderStub, whose onTransact must read arguments and
 * write results in this same order.
 */
package kr.co.brilarex.android.button.ble;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class BleBinderProxy implements BleBinder {
	private IBinder remote;

	BleBinderProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder getBinder() throws RemoteException {
		IBinder binder;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// Both parcels are recycled in finally so they go back to the pool even when transact or
		// readException throws.
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleBinder");
			this.remote.transact(BleBinderStub.TRANSACTION_getBinder, data, reply, 0);
			reply.readException();
			binder = reply.readStrongBinder();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return binder;
	}

	@Override
	public void updateNotification(boolean isConnected) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleBinder");
			// Booleans travel as ints, 1 for true and 0 for false; the stub treats any nonzero
			// value as true.
			data.writeInt(isConnected ? 1 : 0);
			this.remote.transact(BleBinderStub.TRANSACTION_updateNotification, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isDeviceReady(String deviceAddress) throws RemoteException {
		boolean ready = false;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleBinder");
			data.writeString(deviceAddress);
			this.remote.transact(BleBinderStub.TRANSACTION_isDeviceReady, data, reply, 0);
			reply.readException();
			ready = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return ready;
	}

	@Override
	public boolean registerCallback(IBleScanCallback callback) throws RemoteException {
		boolean registed = false;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleBinder");
			// A null callback is sent as a null binder; on the service side
			// BleScanCallbackStub.asInterface turns it back into null.
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			this.remote.transact(BleBinderStub.TRANSACTION_registerCallback, data, reply, 0);
			reply.readException();
			registed = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return registed;
	}

	/**
	 * Returns the wrapped remote binder that asInterface passed to the constructor.
	 */
	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getDeviceAddresses() throws RemoteException {
		List list;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleBinder");
			this.remote.transact(BleBinderStub.TRANSACTION_getDeviceAddresses, data, reply, 0);
			reply.readException();
			// Reads the list the stub wrote with writeStringList; a null list written by the
			// service arrives here as null.
			list = reply.createStringArrayList();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return list;
	}

	@Override
	public boolean isHeadsetConnected() throws RemoteException {
		boolean result = false;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleBinder");
			this.remote.transact(BleBinderStub.TRANSACTION_isHeadsetConnected, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public void checkConnectedDevices() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleBinder");
			this.remote.transact(BleBinderStub.TRANSACTION_checkConnectedDevices, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean stopScanning() throws RemoteException {
		boolean result = false;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("kr.co.brilarex.android.button.ble.IBleBinder");
			this.remote.transact(BleBinderStub.TRANSACTION_stopScanning, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
}
