/*
 * Opens FunctionActivity for an already registered device once its config has been read.
 * SoftwareRevisionCallback builds it with the device name, firmware revision, address, mode and
 * four key codes, and onGattResult adds the serialized config to them. It also passes on the
 * activity's fullModeEnabled flag, clears it, and starts the screen for a result.
 */
package kr.co.brilarex.android.button;

import android.content.Intent;

import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.callback.GattResultCallback;
import kr.co.brilarex.android.button.settings.FunctionActivity;

class LaunchConfigCallback implements GattResultCallback
{
    final SoftwareRevisionCallback parent;
    private final String deviceName;
    private final String firmwareRevision;
    private final String address;
    private final int mode;
    private final int clickKey;
    private final int doubleClickKey;
    private final int tripleClickKey;
    private final int longClickKey;

    LaunchConfigCallback(SoftwareRevisionCallback parent,
                         String deviceName,
                         String firmwareRevision,
                         String address,
                         int mode,
                         int clickKey,
                         int doubleClickKey,
                         int tripleClickKey,
                         int longClickKey)
    {
        this.parent = parent;
        this.deviceName = deviceName;
        this.firmwareRevision = firmwareRevision;
        this.address = address;
        this.mode = mode;
        this.clickKey = clickKey;
        this.doubleClickKey = doubleClickKey;
        this.tripleClickKey = tripleClickKey;
        this.longClickKey = longClickKey;
    }

    @Override
    public void onGattResult(ButtonSettings settings)
    {
        final Intent intent = new Intent(parent.activity, FunctionActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing FunctionActivity in the task to
        // the front and clears the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_device_name", deviceName);
        intent.putExtra("extra_firmware_revision", firmwareRevision);
        intent.putExtra("extra_address", address);
        intent.putExtra("extra_device_mode", mode);
        intent.putExtra("extra_device_click_key", clickKey);
        intent.putExtra("extra_device_double_click_key", doubleClickKey);
        intent.putExtra("extra_device_triple_click_key", tripleClickKey);
        intent.putExtra("extra_device_long_click_key", longClickKey);

        // Unlike the first-launch path in SoftwareRevisionCallback, this launch carries the config
        // bytes that were just read.
        intent.putExtra("extra_device_config_byte_array", settings.serialize());
        // The flag goes out as extra_finish and is then reset, so a later launch sees false unless
        // something sets it again.
        intent.putExtra("extra_finish", parent.activity.fullModeEnabled);
        parent.activity.fullModeEnabled = false;
        // Request code 1 is the same one SoftwareRevisionCallback uses for its launch.
        parent.activity.startActivityForResult(intent, 1);
    }
}
