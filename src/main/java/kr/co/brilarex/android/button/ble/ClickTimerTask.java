/*
 * Runs on the timer thread 200 ms after the last press or accepted release. When the counts of
 * presses and releases match, it reports one, two or three clicks to the listener; four or more
 * are discarded silently.
 */
package kr.co.brilarex.android.button.ble;

import java.util.TimerTask;

class ClickTimerTask extends TimerTask {

    private final ButtonDevice device;
    final BleButton button;

    ClickTimerTask(BleButton button, ButtonDevice device) {
        this.button = button;
        this.device = device;
    }

    @Override
    public void run() {
        // reset runs before the listener, so a press during the callback starts a fresh sequence.
        // Unequal counts, as when the button is still held 200 ms after a press, match no branch
        // and do nothing. Example: press, release, press, release inside the window gives 2 and 2,
        // so onButtonDoubleClicked fires.
        if (button.pressCount == 1 && button.releaseCount == button.pressCount) {
            // Only one click was performed
            button.reset();
            if (button.listener != null) {
                BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonClicked");
                button.listener.onButtonClicked(device);
            }
        } else if (button.pressCount == 2 && button.releaseCount == button.pressCount) {
            // Two clicks were performed
            button.reset();
            if (button.listener != null) {
                BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonDoubleClicked");
                button.listener.onButtonDoubleClicked(device);
            }
        } else if (button.pressCount == 3 && button.releaseCount == button.pressCount) {
            // Three clicks were performed
            button.reset();
            if (button.listener != null) {
                BleLog.logDebug("[BleButton] [" + device.getAddress() + "] onButtonTripleClicked");
                button.listener.onButtonTripleClicked(device);
            }
        } else if (button.pressCount >= 4 && button.releaseCount >= button.pressCount) {
            // Four or more clicks were performed
            button.reset();
        }
    }
}
