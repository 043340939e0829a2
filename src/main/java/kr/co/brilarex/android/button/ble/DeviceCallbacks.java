/*
 * Turns ButtonDevice events into service updates. Button events become broadcastDeviceStatus
 * calls, with one numeric code for each kind of event. Reads and writes are relayed to the client
 * messenger with a code per kind and the raw bytes. Connect and disconnect events update the
 * service's connecting flag, device lists, notification, auto-connect address and scanning mode. A
 * connect also schedules the device's time triggers and, after 500 ms, a ConnectTimerTask message.
 */
package kr.co.brilarex.android.button.ble;

import java.util.Timer;

import kr.co.brilarex.android.button.settings.custom.CustomGroupAlarmActivity;

class DeviceCallbacks implements BleDeviceListener {
    final BleService service;

    DeviceCallbacks(BleService service) {
        this.service = service;
    }

    @Override
    public void onButtonPressed(ButtonDevice device) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onButtonPressed()");

        // The status codes run 1 to 7 in this order: pressed, released, clicked, double-clicked,
        // triple-clicked, long-pressed, long-released.
        service.broadcastDeviceStatus(address, 1);
    }

    @Override
    public void onButtonReleased(ButtonDevice device) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onButtonReleased()");

        service.broadcastDeviceStatus(address, 2);
    }

    @Override
    public void onButtonClicked(ButtonDevice device) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onButtonClicked()");

        service.broadcastDeviceStatus(address, 3);
    }

    @Override
    public void onButtonDoubleClicked(ButtonDevice device) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onButtonDoubleClicked()");

        service.broadcastDeviceStatus(address, 4);
    }

    @Override
    public void onButtonTripleClicked(ButtonDevice device) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onButtonTripleClicked()");

        service.broadcastDeviceStatus(address, 5);
    }

    @Override
    public void onButtonLongPressed(ButtonDevice device) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onButtonLongPressed()");

        service.broadcastDeviceStatus(address, 6);
    }

    @Override
    public void onButtonLongReleased(ButtonDevice device) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onButtonLongReleased()");

        service.broadcastDeviceStatus(address, 7);
    }

    /**
     * Synchronized with onDisconnected, so connect and disconnect bookkeeping for devices
     * never interleaves.
     */
    @Override
    public synchronized void onConnected(ButtonDevice device) {
        if (device != null) {
            String address = device.getAddress();
            BleLog.logWarning("[BleService] [" + address + "] onConnected()");

            // Clears the address from the auto-connect manager. onDisconnected saves it back only
            // when the disconnect was not an error.
            service.autoConnectManager.removeAddress(address, false);

            // Cancels the pending connecting timer before the flag is cleared, so the attempt that
            // just succeeded is not later reported as timed out.
            service.cancelConnectingTimer();

            // connection succeeded, reset flag
            service.setIsConnecting(false);

            // The address leaves the connecting list before it joins the connected list.
            service.removeConnectingDevice(address);

            // add the device to the connected device array
            service.addConnectedDevice(address, device);

            service.updateNotification(false);

            // notify
            service.sendMessage(service.clientMessenger, 5,
                    BleService.RESULT_CONNECTED, address);

            // Each connect re-schedules every time trigger for this device.
            CustomGroupAlarmActivity.scheduleAllTimes(service.context, address);

            // Creates a new Timer for each connect; its task sends message 7 after 500 ms on the
            // timer's own thread.
            new Timer().schedule(new ConnectTimerTask(this, address), 500);
        }
    }

    @Override
    public synchronized void onDisconnected(ButtonDevice device, boolean error) {
        if (device != null) {
            String address = device.getAddress();
            BleLog.logWarning("[BleService] [" + address + "] onDisconnected(error:" + error + ")");

            // An error disconnect skips both the sound and the save. For example, a normal drop
            // with the notification setting on plays the sound and saves the address with the
            // auto-connect manager.
            if (!error) {
                // play sound
                if (kr.co.brilarex.android.button.settings.SettingsStore.getBoolean(service.context,
                        address + "_SETTINGS_DISCONNECTION_NOTIFICATION"))
                    kr.co.brilarex.android.button.function.SoundPlayer.getInstance(service.context).playDisconnectedSound(0);

                service.autoConnectManager.saveAddress(address);
            }

            // The cleanup mirrors onConnected: it cancels the timer, clears the flag, drops the
            // device from both lists, refreshes the notification and notifies the client.
            service.cancelConnectingTimer();

            service.setIsConnecting(false);

            service.removeConnectingDevice(address);

            // remove the device from the connected device array
            service.removeConnectedDevice(address);

            service.updateNotification(false);

            // notify
            service.sendMessage(service.clientMessenger, 5,
                    BleService.RESULT_DISCONNECTED, address);

            // The scanner is restarted only when serviceMode was not already 0, and the mode
            // is reset first.
            if (service.serviceMode != 0) {
                service.serviceMode = 0;
                service.scanner.startScanning(null, service.scanListener);
            }

        } else {
            // With no device, the connecting state is cleared with a null address, and the scanner
            // always restarts in mode 0.
            service.setIsConnecting(false);
            service.removeConnectingDevice(null);
            service.serviceMode = 0;
            service.scanner.startScanning(null, service.scanListener);
        }
    }

    @Override
    public void onSettingsWritten(ButtonDevice device, byte[] data) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onSettingsWritten()");

        // Codes 101 to 104 mark a settings write, config write, settings read and config read.
        // Codes 105 to 108 mark the battery, manufacturer, software revision and model number
        // reads.
        service.sendMessage(service.clientMessenger, 101, data, address);
    }

    @Override
    public void onConfigWritten(ButtonDevice device, byte[] data) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onConfigWritten()");

        service.sendMessage(service.clientMessenger, 103, data, address);
    }

    @Override
    public void onSettingsRead(ButtonDevice device, byte[] result) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onSettingsRead()");

        service.sendMessage(service.clientMessenger, 102, result, address);
    }

    @Override
    public void onConfigRead(ButtonDevice device, byte[] result) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onConfigRead()");

        service.sendMessage(service.clientMessenger, 104, result, address);
    }

    @Override
    public void onBatteryLevelRead(ButtonDevice device, byte[] result) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onBatteryLevelRead()");

        service.sendMessage(service.clientMessenger, 105, result, address);
    }

    @Override
    public void onManufacturerNameRead(ButtonDevice device, byte[] result) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onManufactureNameRead()");

        service.sendMessage(service.clientMessenger, 106, result, address);
    }

    @Override
    public void onSoftwareRevisionRead(ButtonDevice device, byte[] result) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onSoftwareRevisionRead()");

        service.sendMessage(service.clientMessenger, 107, result, address);
    }

    @Override
    public void onModelNumberRead(ButtonDevice device, byte[] result) {
        String address = device.getAddress();
        BleLog.logDebug("[BleService] [" + address + "] onModelNumberRead()");

        service.sendMessage(service.clientMessenger, 108, result, address);
    }
}
