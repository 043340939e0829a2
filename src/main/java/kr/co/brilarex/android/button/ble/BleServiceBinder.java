/*
 * Backs the BleBinder operations with a BleService by forwarding each call to the service;
 * registerCallback starts a scan through requestScan with the given callback.
 */
package kr.co.brilarex.android.button.ble;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

class BleServiceBinder extends BleBinderStub {

    private BleService service;

    BleServiceBinder(BleService service) {
        super();
        this.service = service;
    }

    @Override
    public IBinder getBinder() {
        // Hands out the binder behind the service's reply messenger so a client can address it
        // with a Messenger.
        return service.replyMessenger.getBinder();
    }

    @Override
    public void updateNotification(boolean isConnected) {
        service.updateNotification(isConnected);
    }

    @Override
    public boolean isDeviceReady(String deviceAddress) {
        return service.isDeviceReady(deviceAddress);
    }

    @Override
    public boolean registerCallback(IBleScanCallback callback) {
        return service.requestScan(callback);
    }

    @Override
    public List getDeviceAddresses() {
        // Flattens the connected-device map into addresses; the order follows the map's iteration
        // order, and an empty map gives an empty list rather than null.
        HashMap map = service.getConnectedDevices();
        List addresses = new ArrayList<String>();
        for (ButtonDevice device : (Collection<ButtonDevice>) map.values()) {
            addresses.add(device.getAddress());
        }
        return addresses;
    }

    @Override
    public boolean isHeadsetConnected() {
        return service.isHeadsetConnected();
    }

    @Override
    public void checkConnectedDevices() {
        service.checkConnectedDevices();
    }

    @Override
    public boolean stopScanning() {
        return service.stopScanning();
    }

}
