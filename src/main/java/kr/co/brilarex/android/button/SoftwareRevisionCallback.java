/*
 * Handles a device's software revision as the first step of opening its function screen. It sets
 * the global full-mode switch from the revision. For an address the app has not registered yet, it
 * registers the address and opens FunctionActivity directly with the key codes it was built with.
 * For a registered address it reads the config first, and LaunchConfigCallback opens the screen
 * with that config. Both paths pass on the activity's fullModeEnabled flag and then reset it.
 */
package kr.co.brilarex.android.button;

import android.content.Intent;

import kr.co.brilarex.android.button.ble.BleLog;
import kr.co.brilarex.android.button.ble.callback.ReadCallback;
import kr.co.brilarex.android.button.settings.FunctionActivity;

class SoftwareRevisionCallback implements ReadCallback
{
    final MainActivity activity;
    private final String deviceName;
    private final String address;
    private final int mode;
    private final int clickKey;
    private final int doubleClickKey;
    private final int tripleClickKey;
    private final int longClickKey;

    SoftwareRevisionCallback(MainActivity activity,
                             String deviceName,
                             String address,
                             int mode,
                             int clickKey,
                             int doubleClickKey,
                             int tripleClickKey,
                             int longClickKey)
    {
        this.activity = activity;
        this.deviceName = deviceName;
        this.address = address;
        this.mode = mode;
        this.clickKey = clickKey;
        this.doubleClickKey = doubleClickKey;
        this.tripleClickKey = tripleClickKey;
        this.longClickKey = longClickKey;
    }

    @Override
    public void onRead(byte[] value)
    {
        // new String(byte[]) decodes the bytes with the platform default charset.
        final String softwareRevision = new String(value);

        // Full mode depends on the firmware revision.
        BluetoothHelper.setFullMode(new Version(softwareRevision).isVersion0_6OrLater());

        try
        {
            BleLog.logDebug("[MainActivity] onGetSoftwareRevision");
            // The address is registered before the screen opens, so the next revision read for
            // this address takes the config-reading path instead.
            if(!((App) activity.getApplication()).getRegisteredDevices().contains(address))
            {
                BleLog.logDebug("[MainActivity] onGetSoftwareRevision First Launch");
                ((App) activity.getApplication()).getRegisteredDevices().add(address);
                final Intent intent = new Intent(activity, FunctionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("extra_device_name", deviceName);
                intent.putExtra("extra_firmware_revision", softwareRevision);
                intent.putExtra("extra_address", address);
                intent.putExtra("extra_device_mode", mode);
                intent.putExtra("extra_device_click_key", clickKey);
                intent.putExtra("extra_device_double_click_key", doubleClickKey);
                intent.putExtra("extra_device_triple_click_key", tripleClickKey);
                intent.putExtra("extra_device_long_click_key", longClickKey);

                // As in LaunchConfigCallback, fullModeEnabled goes out as extra_finish and is then
                // cleared.
                intent.putExtra("extra_finish", activity.fullModeEnabled);
                activity.fullModeEnabled = false;
                activity.startActivityForResult(intent, 1);
            }
            else
            {
                BleLog.logDebug("[MainActivity] onGetSoftwareRevision Second Launch");
                // The revision string read here is handed to LaunchConfigCallback, so the screen
                // gets it without another read.
                activity.requestReadConfig(
                        activity.context,
                        address,
                        new LaunchConfigCallback(this, deviceName, softwareRevision, address, mode, clickKey, doubleClickKey, tripleClickKey, longClickKey));
            }
        }
        catch (Exception e)
        {
            // Exceptions from registering, launching or requesting the config are printed and
            // dropped, and the full-mode setting made above stays in effect.
            e.printStackTrace();
        }
    }
}
