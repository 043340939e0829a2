/*
 * Holds one pending action for ActionQueue: the event code, its message string, an error flag, and
 * the owning manager.
 */
package kr.co.brilarex.android.button.ble;

class ActionItem {
    final BleConnectionManager manager;
    public int eventType;
    public String message;
    public boolean error;

    public ActionItem(BleConnectionManager manager, int eventType, String message, boolean error) {
        this.manager = manager;
        this.eventType = eventType;
        this.message = message;
        this.error = error;
    }
}
