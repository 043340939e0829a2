/*
 * Receives BLE scan events for MainActivity. The end of a scan and a scan error both hide the
 * found-devices progress and restore the refresh button, and each found device with a supported
 * name is added to the lists.
 */
package kr.co.brilarex.android.button;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import kr.co.brilarex.android.button.ble.callback.ScanListener;

class ScanCallback implements ScanListener {
	final MainActivity activity;

	ScanCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScanFinished() {
		this.activity.foundProgress.setVisibility(View.INVISIBLE);
		this.activity.refreshButton.setVisibility(View.VISIBLE);
		this.activity.refreshButton.setEnabled(true);
	}

	@Override
	public void onDeviceFound(BluetoothDevice device) {
		// A null device, a null name or an unlisted name is ignored.
		if (device != null && BluetoothHelper.isSupportedDeviceName(device.getName())) {
			this.activity.updateDeviceLists(device, false);
		}
	}

	@Override
	public void onScanError(String error) {
		// Scanning is stopped before the error text is shown as a toast.
		this.activity.bleHelper.stopScanning();
		this.activity.foundProgress.setVisibility(View.INVISIBLE);
		this.activity.refreshButton.setVisibility(View.VISIBLE);
		this.activity.refreshButton.setEnabled(true);
		AppUtils.showToast(this.activity.context, error);
	}
}
