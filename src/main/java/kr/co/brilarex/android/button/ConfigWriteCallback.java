/*
 * Merges a pending settings change into config just read from the device, then sends the merged
 * result to the service as message 103 for the stored address.
 */
package kr.co.brilarex.android.button;

import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.callback.GattResultCallback;

class ConfigWriteCallback implements GattResultCallback
{
    final MainActivity activity;
    /**
     * Each Boolean is nullable, and null means keep that setting as the device reported it.
     */
    private final Boolean vibration;
    private final Boolean beep;
    private final Boolean ledOn;
    private final Boolean enabled;
    private final String address;

    ConfigWriteCallback(MainActivity activity,
                        Boolean vibration,
                        Boolean beep,
                        Boolean ledOn,
                        Boolean enabled,
                        String address)
    {
        this.activity = activity;
        this.vibration = vibration;
        this.beep = beep;
        this.ledOn = ledOn;
        this.enabled = enabled;
        this.address = address;
    }

    @Override
    public void onGattResult(ButtonSettings settings)
    {
        // Only non-null fields are applied: with vibration true and the other three null,
        // vibration is switched on while beep, LED and enabled keep the values read from the
        // device.
        if (vibration != null)
        {
            settings.setVibration(vibration);
        }
        if (beep != null)
        {
            settings.setBeep(beep);
        }
        if (ledOn != null)
        {
            settings.setLedOn(ledOn);
        }
        if (enabled != null)
        {
            settings.setEnabled(enabled);
        }
        // The whole merged settings object is serialized, not just the changed fields, and sent
        // with the address this callback was built with.
        activity.sendMessageToService(
                103,
                address,
                settings.serialize());
    }
}
