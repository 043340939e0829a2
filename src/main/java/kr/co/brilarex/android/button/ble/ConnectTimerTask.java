/*
 * One-shot timer task, scheduled by DeviceCallbacks.onConnected, that sends message code 7 with
 * the device address to the service's reply messenger. A failed send is printed and not retried.
 */
package kr.co.brilarex.android.button.ble;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class ConnectTimerTask extends TimerTask {
    final DeviceCallbacks callbacks;
    private final String address;

    ConnectTimerTask(DeviceCallbacks callbacks, String address) {
        super();
        this.callbacks = callbacks;
        this.address = address;
    }

    @Override
    public void run() {
        try {
            Message message = Message.obtain(null, 7);
            // getData creates the bundle when the message has none, so the address travels with
            // the message.
            Bundle data = message.getData();
            data.putString("extra_device_address", address);
            callbacks.service.replyMessenger.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
