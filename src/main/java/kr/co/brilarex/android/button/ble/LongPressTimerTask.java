/*
 * Fires 1000 ms after a press that was neither released nor followed by another press. It marks
 * the long press and notifies the listener from the timer thread.
 */
package kr.co.brilarex.android.button.ble;

import java.util.TimerTask;

class LongPressTimerTask extends TimerTask {

    private final ButtonDevice device;
    final BleButton button;

    LongPressTimerTask(BleButton button, ButtonDevice device) {
        this.button = button;
        this.device = device;
    }

    @Override
    public void run() {
        button.longPressed = true;
        if (button.listener != null) {
            BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonLongPressed");
            button.listener.onButtonLongPressed(device);
        }
    }
}
