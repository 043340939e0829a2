/*
 * Handles a long press on the connected-devices list. It either refuses with a toast or asks
 * MainActivity to show the disconnect dialog for the pressed device.
 */
package kr.co.brilarex.android.button;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import kr.co.brilarex.android.button.settings.SettingsStore;

/**
 * 연결된 장치 목록의 아이템을 길게 누르면 연결 해제 대화 상자를 표시한다.
 */
class DeviceItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MainActivity activity;

	DeviceItemLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		/* 자동 연결 중에는 연결 해제를 허용하지 않는다. */
		String address = SettingsStore.getString(activity.context, "AUTO_CONNECT_DEVICE_ADDRESS");
		// A saved non-empty auto-connect address blocks disconnection, while a null or empty one
		// lets the dialog open.
		if (address != null && address.length() > 0) {
			AppUtils.showToast(activity.context, activity.getString(R.string.can_not_disconnect_device_during_auto_connection));
		} else {
			BluetoothDevice device = activity.connectedAdapter.getDevice(position);
			activity.showDisconnectDialog(device);
		}
		// Returning true consumes the long press so that no ordinary item click follows.
		return true;
	}
}
