/*
 * Turns the button's raw press and release notifications into click, double-click, triple-click
 * and long-press callbacks, and sets up the GATT service that delivers them. dispatchEvent
 * forwards codes 3 to 7 straight to the listener. Codes 0 and 1 go through onButtonPressed and
 * onButtonReleased, which count presses and releases and restart two java.util.Timer tasks: a 200
 * ms ClickTimerTask that decides the click count once input stops, and a 1000 ms
 * LongPressTimerTask. Those tasks read and reset the package-private counters from their timer
 * threads. The static getters find characteristics in a discovered GATT and return null when they
 * are absent.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Timer;
import java.util.UUID;

public class BleButton {

    /**
     * The first four UUIDs belong to the button's own service. Those from
     * clientConfigDescriptorUuid on use the standard Bluetooth base UUID form.
     */
    public static final UUID buttonServiceUuid = UUID.fromString("2320AE58-8394-4652-95F7-0A872AC0958F");
    public static final UUID eventCharacteristicUuid = UUID.fromString("A0547DEC-3B67-4D22-980D-48B700801DC5");
    public static final UUID settingsCharacteristicUuid = UUID.fromString("481DE929-8D4C-4D9E-A574-772A73E63977");
    public static final UUID configCharacteristicUuid = UUID.fromString("43587B6F-E912-4AAD-9F5B-30A32EAC1918");
    public static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID hidServiceUuid = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryServiceUuid = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryLevelCharacteristicUuid = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceInfoServiceUuid = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    public static final UUID manufacturerNameUuid = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    public static final UUID softwareRevisionUuid = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
    public static final UUID modelNumberUuid = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");

    // 버튼 Events
    public static final int BUTTON_PRESSED = 1;
    /**
     * Codes 3 to 7 arrive already classified by the device and are forwarded as they are, while 0
     * and 1 feed the local click detection. No constant has the value 2, and dispatchEvent ignores
     * it.
     */
    public static final int BUTTON_CLICKED = 3;
    public static final int BUTTON_DOUBLE_CLICKED = 4;
    public static final int BUTTON_TRIPLE_CLICKED = 5;
    public static final int BUTTON_LONG_PRESSED = 6;
    public static final int BUTTON_LONG_RELEASED = 7;
    public static final int BUTTON_RELEASED = 0;

    /**
     * Timers are recreated on each schedule because a cancelled java.util.Timer cannot accept new
     * tasks.
     */
    private Timer clickTimer = null;
    private Timer longPressTimer = null;
    /**
     * Wall-clock time of the first press in the current sequence. A null value means no sequence
     * is in progress, and onButtonReleased then ignores the release.
     */
    private Long firstPressTime = null;
    /**
     * True between a press and its release. reset does not clear it.
     */
    private boolean pressed = false;
    /**
     * These are package-private so the timer tasks can reach them: LongPressTimerTask sets
     * longPressed, and ClickTimerTask compares pressCount with releaseCount.
     */
    boolean longPressed = false;
    int pressCount = 0;
    int releaseCount = 0;

    BleDeviceListener listener;


    public BleButton(BleDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * 버튼 초기화
     */
    final void reset() {
        // Cancelling both timers ensures no pending task fires for the discarded sequence. pressed
        // is left unchanged.
        firstPressTime = null;
        cancelClickTimer();
        cancelLongPressTimer();
        longPressed = false;
        pressCount = 0;
        releaseCount = 0;
    }

    /**
     * Set once the config characteristic is found, whether or not enabling notifications succeeds.
     * Nothing here clears it.
     */
    private boolean ready = false;

    public boolean isReady() {
        return ready;
    }

    /**
     * 버튼 이벤트 전송
     */
    public void dispatchEvent(ButtonDevice device, int event) {
        // Only codes 0 and 1 change the counters; the others reach the listener without touching
        // click state. Codes with no case fall through the switch and do nothing.
        switch (event) {
            case BleButton.BUTTON_RELEASED:
                onButtonReleased(device, event);
                break;
            case BleButton.BUTTON_PRESSED:
                onButtonPressed(device, event);
                break;
            case BleButton.BUTTON_CLICKED:
                if (listener != null) {
                    BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonClicked");
                    listener.onButtonClicked(device);
                }
                break;
            case BleButton.BUTTON_DOUBLE_CLICKED:
                if (listener != null) {
                    BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonDoubleClicked");
                    listener.onButtonDoubleClicked(device);
                }
                break;
            case BleButton.BUTTON_TRIPLE_CLICKED:
                if (listener != null) {
                    BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonTripleClicked");
                    listener.onButtonTripleClicked(device);
                }
                break;
            case BleButton.BUTTON_LONG_PRESSED:
                if (listener != null) {
                    BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonLongPressed");
                    listener.onButtonLongPressed(device);
                }
                break;
            case BleButton.BUTTON_LONG_RELEASED:
                if (listener != null) {
                    BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonLongReleased");
                    listener.onButtonLongReleased(device);
                }
                break;
        }
    }

    /**
     * 버튼 클릭 타이머 설정
     */
    private void scheduleClickTimer(ButtonDevice device) {
        // Cancelling first keeps at most one pending click decision, so every press or quick
        // release pushes the decision 200 ms further out.
        cancelClickTimer();
        clickTimer = new Timer();
        clickTimer.schedule(new ClickTimerTask(this, device), 200L);
    }

    /**
     * 롱 버튼 클릭 타이머 설정
     */
    private void scheduleLongPressTimer(ButtonDevice device) {
        // Each press restarts the 1000 ms window, and a release cancels it. The long press
        // therefore fires only after a full second with no further press or release.
        cancelLongPressTimer();
        longPressTimer = new Timer();
        longPressTimer.schedule(new LongPressTimerTask(this, device), 1000L);
    }

    /**
     * 클릭 타이머 작업 취소
     */
    private void cancelClickTimer() {
        if (clickTimer != null) {
            clickTimer.cancel();
            clickTimer = null;
        }
    }

    /**
     * 롱 클릭 타이머 작업 취소
     */
    private void cancelLongPressTimer() {
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    /**
     * 버튼 눌림 이벤트 처리
     */
    private void onButtonPressed(ButtonDevice device, int event) {

        // The raw pressed callback fires for every press, before any counting.
        if (listener != null) {
            BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonPressed");
            listener.onButtonPressed(device);
        }

        // A press while still pressed (no release seen) or after a long press starts over. reset
        // zeroes the counters and this press itself is not counted, so pressCount stays 0 until
        // the next press.
        if (pressed || longPressed)
            reset();
        else
            pressCount++;

        pressed = true;

        // firstPressTime starts the window that onButtonReleased measures each release against.
        if (firstPressTime == null) {
            BleLog.logDebug("[BleButton] [" + device.getAddress() + "] BUTTON_FIRST_PRESSED");
            firstPressTime = System.currentTimeMillis();
        } else {
            BleLog.logDebug("[BleButton] [" + device.getAddress() + "] BUTTON_PRESSED");
        }

        // The click timer is also armed on press. If the button is still held 200 ms later, the
        // task finds releaseCount below pressCount and does nothing.
        scheduleClickTimer(device);
        scheduleLongPressTimer(device);
    }

    /**
     * 버튼 뗌 이벤트 처리
     */
    private void onButtonReleased(ButtonDevice device, int event) {

        if (listener != null) {
            BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonReleased");
            listener.onButtonReleased(device);
        }

        pressed = false;

        // A release with no sequence in progress, for example right after a reset, only clears
        // pressed.
        if (firstPressTime != null) {
            BleLog.logDebug("[BleButton] [" + device.getAddress() + "] BUTTON_RELEASED");
            // Releasing before 1000 ms cancels the pending long press. After a long press has
            // fired, the release just ends the sequence without any click.
            cancelLongPressTimer();

            if (longPressed)
                reset();
            else {
                releaseCount++;
                long totalTimeElapsed = System.currentTimeMillis() - firstPressTime;
                // Each click adds 400 ms to the allowed window: releaseCount 1 allows 200 ms, 2
                // allows 600, 3 allows 1000 and 4 allows 1400. Example: press at 0 and release at
                // 120 ms gives 120 <= 200, so the click timer is rescheduled. If nothing follows,
                // it fires at 320 ms and reports one click.
                int maxTimeAllowed = (releaseCount * 2 - 1) * 200;

                // Every branch applies the same test with its own maxTimeAllowed. A release later
                // than the window discards the whole sequence without any click callback.
                if (releaseCount == 1) {
                    if (totalTimeElapsed <= maxTimeAllowed)
                        scheduleClickTimer(device);
                    else
                        reset();
                } else if (releaseCount == 2) {
                    if (totalTimeElapsed <= maxTimeAllowed)
                        scheduleClickTimer(device);
                    else
                        reset();
                } else if (releaseCount == 3) {
                    if (totalTimeElapsed <= maxTimeAllowed)
                        scheduleClickTimer(device);
                    else
                        reset();
                } else if (releaseCount >= 4) {
                    if (totalTimeElapsed <= maxTimeAllowed)
                        scheduleClickTimer(device);
                    else
                        reset();
                }
            }
        }
    }

    /**
     * 버튼 제어 서비스 설정
     */
    public boolean setupButtonService(BluetoothGatt gatt) {
        // Returns true only when notifications were enabled on the event characteristic, which
        // requires both the event and settings characteristics to exist. Exceptions are logged
        // and give false.
        boolean success = false;

        try {
            BluetoothGattService service = gatt.getService(buttonServiceUuid);
            if (service != null) {
                BluetoothGattCharacteristic settingsCharacteristic = service.getCharacteristic(settingsCharacteristicUuid);
                BluetoothGattCharacteristic configCharacteristic = service.getCharacteristic(configCharacteristicUuid);
                BluetoothGattCharacteristic eventCharacteristic = service.getCharacteristic(eventCharacteristicUuid);

                if (configCharacteristic != null) {
                    ready = true;
                }

                if (eventCharacteristic != null && settingsCharacteristic != null) {
                    // Notifications are enabled only on the event characteristic. The settings
                    // characteristic merely has to be present.
                    success = enableNotification(gatt, eventCharacteristic, true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Notification 설정
     */
    private boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        boolean result = false;

        try {
            // Notifications need two steps. setCharacteristicNotification turns on local delivery
            // to the GATT callback, and writing the client configuration descriptor asks the
            // device to send them. A true result means the descriptor write was started; its
            // outcome is reported later through the GATT callback.
            if (gatt.setCharacteristicNotification(characteristic, enable)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigDescriptorUuid);
                // If the descriptor is missing, the local registration stays in place but the
                // method returns false.
                if (descriptor != null) {
                    if (enable)
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    else
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                    if (gatt.writeDescriptor(descriptor))
                        result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each static getter returns null when the service or the characteristic is absent or the
     * lookup throws, so callers must check for null.
     */
    public static BluetoothGattCharacteristic getSettingsCharacteristic(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;

        try {
            BluetoothGattService service = gatt.getService(buttonServiceUuid);
            if (service != null)
                characteristic = service.getCharacteristic(BleButton.settingsCharacteristicUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return characteristic;
    }

    public static BluetoothGattCharacteristic getConfigCharacteristic(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;

        try {
            BluetoothGattService service = gatt.getService(buttonServiceUuid);
            if (service != null)
                characteristic = service.getCharacteristic(BleButton.configCharacteristicUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return characteristic;
    }

    public static BluetoothGattCharacteristic getBatteryLevelCharacteristic(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;

        try {
            BluetoothGattService service = gatt.getService(BleButton.batteryServiceUuid);
            if (service != null)
                characteristic = service.getCharacteristic(BleButton.batteryLevelCharacteristicUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return characteristic;
    }

    public static BluetoothGattCharacteristic getManufacturerNameCharacteristic(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;

        try {
            BluetoothGattService service = gatt.getService(BleButton.deviceInfoServiceUuid);
            if (service != null)
                characteristic = service.getCharacteristic(BleButton.manufacturerNameUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return characteristic;
    }

    public static BluetoothGattCharacteristic getSoftwareRevisionCharacteristic(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;

        try {
            BluetoothGattService service = gatt.getService(BleButton.deviceInfoServiceUuid);
            if (service != null)
                characteristic = service.getCharacteristic(BleButton.softwareRevisionUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return characteristic;
    }

    public static BluetoothGattCharacteristic getModelNumberCharacteristic(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = null;

        try {
            BluetoothGattService service = gatt.getService(BleButton.deviceInfoServiceUuid);
            if (service != null)
                characteristic = service.getCharacteristic(BleButton.modelNumberUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return characteristic;
    }
}
