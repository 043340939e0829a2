/*
 * Runs actions one at a time from a FIFO queue, sending each through
 * BleDeviceManager.sendServiceAction. The first enqueue into an empty queue starts the chain. Each
 * processQueue call sends one item and then schedules the next, either at once through the manager
 * or, when getDelayMillis gives a delay, by an alarm. When processQueue finds the queue empty it
 * releases that alarm.
 */
package kr.co.brilarex.android.button.ble;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;

class ActionQueue {

    final BleConnectionManager manager;
    private Context context;
    private Queue queue;

    public ActionQueue(BleConnectionManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        queue = new LinkedList<>();
    }

    /**
     * Only an enqueue that leaves exactly one item starts processing. Later items wait for
     * processQueue to reach them, so each item is dispatched once.
     */
    public void enqueue(int eventType, String message, boolean error) {
        try {
            ActionItem actionItem = new ActionItem(manager, eventType, message, error);
            queue.offer(actionItem);

            if (queue.size() == 1) {
                ActionItem peekItem = (ActionItem) queue.peek();
                sendWithDelay(message, peekItem.eventType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event codes 2 to 5 are forwarded. Any other code is polled and dropped without a call. Code
     * 5 sends a null message instead of the stored one.
     */
    public void processQueue(String macAddress) {
        ActionItem actionItem = (ActionItem) queue.poll();

        if (actionItem != null) {
            switch (actionItem.eventType) {
                case 2:
                    BleDeviceManager.sendServiceAction(context, 2, actionItem.message, actionItem.error);
                    break;
                case 3:
                    BleDeviceManager.sendServiceAction(context, 3, actionItem.message, actionItem.error);
                    break;
                case 4:
                    BleDeviceManager.sendServiceAction(context, 4, actionItem.message, actionItem.error);
                    break;
                case 5:
                    BleDeviceManager.sendServiceAction(context, 5, null, actionItem.error);
                    break;
            }

            if (queue.size() > 0) {
                ActionItem peekItem = (ActionItem) queue.peek();
                sendWithDelay(macAddress, peekItem.eventType);
            }
        } else
            releaseEventAlarm(macAddress);
    }

    private void releaseEventAlarm(String macAddress) {
        AlarmHelper.releaseAlarm(context, macAddress, "kr.co.brilarex.android.button.CONNECTION_EVENT", -1);
    }

    /**
     * Example: action 2 in HID mode gives 600, so an alarm is set and the item stays queued. A
     * zero delay processes it at once, recursing through processNextAction until the queue drains.
     */
    private void sendWithDelay(String macAddress, int eventType) {
        int delay = BleConnectionManager.getDelayMillis(context, eventType);

        if (delay == 0)
            manager.processNextAction(macAddress);
        else
            AlarmHelper.setAlarm(context, macAddress, "kr.co.brilarex.android.button.CONNECTION_EVENT", -1, delay);
    }
}
