/*
 * Backs a ListView of Bluetooth devices with the list the caller passes in and keeps, drawing each
 * row as name and address with an optional settings icon. A null list acts as empty: the count is
 * zero and getDevice returns null.
 */
package kr.co.brilarex.android.button;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class DeviceListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList devices;
	private boolean showSettingsIcon;

	/**
	 * Whether the settings icon shows is fixed for the adapter's lifetime.
	 */
	public DeviceListAdapter(Context context, ArrayList devices, boolean showSettingsIcon) {
		this.devices = devices;
		this.showSettingsIcon = showSettingsIcon;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public BluetoothDevice getDevice(int position) {
		if (devices != null)
			return (BluetoothDevice) devices.get(position);
		else
			return null;
	}

	@Override
	public int getCount() {
		if (devices != null)
			return devices.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	/**
	 * <pre>
	 * ListView 의 각각 아이템에 그려질 View 를 생성하도록 호출된다.
	 * </pre>
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 * @param position
	 *            항목 위치
	 * @param convertView
	 *            재활용: 항목의 레이아웃을 재사용하기 위한 경우
	 * @param parent
	 *            부모 뷰
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so each field it shows is set again below.
		View view = convertView;
		if (view == null)
			view = this.inflater.inflate(R.layout.device_list_item, null);
		if (devices != null) {
			TextView textView = (TextView) view.findViewById(R.id.textview_name);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview_settings);
			String name = ((BluetoothDevice) this.devices.get(position))
					.getName();
			String addr = ((BluetoothDevice) this.devices.get(position))
					.getAddress();
			// A device with no name shows only its address, and a named one shows, for example,
			// "CODAClick / " followed by the address.
			if (name != null)
				textView.setText(name + " / " + addr);
			else
				textView.setText(addr);
			// Both branches set visibility because a recycled row may still carry the other state.
			if (this.showSettingsIcon)
				imageView.setVisibility(View.VISIBLE);
			else
				imageView.setVisibility(View.GONE);
		}
		return view;
	}
}
