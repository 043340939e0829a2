/*
 * Forwards scanner events to the service's current remote request, but only when one is set. A
 * RemoteException from the client is swallowed, so scanning carries on after a client goes away.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import kr.co.brilarex.android.button.ble.callback.ScanListener;

class BleServiceCallbacks implements ScanListener {
    final BleService service;

    BleServiceCallbacks(BleService service) {
        this.service = service;
    }

    @Override
    public void onScanFinished() {
        if (service.currentRequest != null) {
            try {
                service.currentRequest.onScanFinished();
            } catch (RemoteException e) {}
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        // A null device is dropped rather than forwarded.
        if (device != null && service.currentRequest != null) {
            try {
                service.currentRequest.onDeviceFound(device);
            } catch (RemoteException e) {}
        }
    }

    @Override
    public void onScanError(String message) {
        // The scanner is stopped on any scan error, even when no request is waiting.
        service.scanner.stopScanning();
        if (service.currentRequest != null) {
            try {
                service.currentRequest.onMessage(message);
            } catch (RemoteException e) {}
        }
    }
}
