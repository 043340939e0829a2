package kr.co.brilarex.android.button;

import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.callback.GattResultCallback;

/**
 * Changes the requested fields of the config read from the device, then sends the whole config to
 * the service as message 103.
 */
class ConfigWriteCallback implements GattResultCallback
{
    final MainActivity activity;
    private final Boolean firstFlag;
    private final Boolean secondFlag;
    private final Boolean thirdFlag;
    private final Boolean fourthFlag;
    private final String address;

    ConfigWriteCallback(MainActivity activity,
                        Boolean firstFlag,
                        Boolean secondFlag,
                        Boolean thirdFlag,
                        Boolean fourthFlag,
                        String address)
    {
        this.activity = activity;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
        this.address = address;
    }

    @Override
    public void onGattResult(ButtonSettings settings)
    {
        // A null flag keeps that setting as read from the device, so one setting can change
        // without touching the others.
        if (firstFlag != null)
        {
            settings.setVibration(firstFlag);
        }
        if (secondFlag != null)
        {
            settings.setBeep(secondFlag);
        }
        if (thirdFlag != null)
        {
            settings.setLedOn(thirdFlag);
        }
        if (fourthFlag != null)
        {
            settings.setEnabled(fourthFlag);
        }
        // The full serialized config is sent, not only the changed fields.
        activity.sendMessageToService(
                103,
                address,
                settings.serialize());
    }
}
