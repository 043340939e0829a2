package kr.co.brilarex.android.button;

import android.view.View;
import android.widget.AdapterView;

/**
 * 장치 목록의 아이템을 클릭하면 해당 위치의 선택 처리를 요청한다.
 */
class DeviceItemClickListener implements AdapterView.OnItemClickListener {

	final MainActivity activity;

	DeviceItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position is forwarded unchanged; connectItemSelected decides what it means.
		this.activity.connectItemSelected(position);
	}
}
