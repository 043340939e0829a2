/*
 * Passes BLE scan events to MainActivity: found devices with a supported name go into the device
 * lists, and both scan end and a scan message restore the refresh button.
 */
package kr.co.brilarex.android.button;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import kr.co.brilarex.android.button.ble.BleScanCallbackStub;

class MainBleEventHandler extends BleScanCallbackStub
{
    final MainActivity activity;

    MainBleEventHandler(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScanFinished()
    {
        activity.foundProgress.setVisibility(View.INVISIBLE);
        activity.refreshButton.setVisibility(View.VISIBLE);
        activity.refreshButton.setEnabled(true);
    }

    @Override
    public void onDeviceFound(final BluetoothDevice device)
    {
        // A null device, or one whose name BluetoothHelper does not accept, is dropped.
        if (device != null && BluetoothHelper.isSupportedDeviceName(device.getName()))
        {
            activity.updateDeviceLists(device, false);
        }
    }

    @Override
    public void onMessage(String msg)
    {
        // A message ends the scan UI exactly as onScanFinished does, then shows the text as a
        // toast.
        activity.foundProgress.setVisibility(View.INVISIBLE);
        activity.refreshButton.setVisibility(View.VISIBLE);
        activity.refreshButton.setEnabled(true);

        AppUtils.showToast(activity.context, msg);
    }
}
