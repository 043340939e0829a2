/*
 * Front end to ActionQueue: addActionItem queues an action code with a device address, and
 * processNextAction advances the queue by one item.
 */
package kr.co.brilarex.android.button.ble;

import android.content.Context;

import kr.co.brilarex.android.button.BluetoothHelper;

public class BleConnectionManager {

    private ActionQueue actionQueue;

    public BleConnectionManager(Context context) {
        actionQueue = new ActionQueue(this, context);
    }

    public void addActionItem(int action, String macAddress, boolean error) {
        if (actionQueue != null) {
            BleLog.logDebug("[BleConnectionManager] addActionItem(" + action + ", error:" + error + ")");
            actionQueue.enqueue(action, macAddress, error);
        }
    }

    /**
     * Only action 2 in HID mode is delayed, by 600 ms. Every other action, and action 2 outside
     * HID mode, is processed immediately.
     */
    public static int getDelayMillis(Context context, int action) {
        return action == 2 && BluetoothHelper.isHidMode(context) ? 600 : 0;
    }

    public void processNextAction(String macAddress) {
        if (actionQueue != null)
            actionQueue.processQueue(macAddress);
    }
}
