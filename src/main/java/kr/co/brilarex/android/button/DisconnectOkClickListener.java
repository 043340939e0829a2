/*
 * Holds the activity and the device chosen when the dialog was built; on OK it disconnects that
 * device by its address through the activity and closes the dialog.
 */
package kr.co.brilarex.android.button;

import android.bluetooth.BluetoothDevice;
import android.view.View;

/**
 * OK button of the disconnect dialog for one device that may or may not still be connected.
 */
class DisconnectOkClickListener implements View.OnClickListener {
    final MainActivity activity;

    /**
     * Fixed at construction, so the dialog always acts on the device it was opened for.
     */
    private final BluetoothDevice device;


    DisconnectOkClickListener(MainActivity activity, BluetoothDevice device){
        this.activity=activity;
        this.device=device;
    }

    @Override
    public void onClick(View v) {

        // Only a device still in connectedDevices is disconnected; the dialog is dismissed either
        // way.
        if (activity.connectedDevices.contains(device)) {
            activity.disconnectDevice(device.getAddress(),
                    false, true);
        }

        activity.disconnectDialog.dismiss();
    }

}
