package kr.co.brilarex.android.button;

import android.view.View;
import android.widget.AdapterView;

/**
 * Found Device List 의 아이템 클릭 기능 구현
 */
class ConnectItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	ConnectItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		/*
		 * Found Devices List 의 아이템을 클릭하면, 진행 대화 상자를 표시하고 선택한 디바이스의 주소를
		 * 서비스에 전달한다.
		 */
		ProgressOverlayDialog.setVisible(activity.context, true, null, true);
		// The return value is not used here.
		this.activity.stopScan();
		this.activity.refreshButton.setEnabled(true);
		this.activity.refreshButton.setVisibility(View.VISIBLE);
		this.activity.connectedProgress.setVisibility(View.GONE);
		this.activity.foundProgress.setVisibility(View.INVISIBLE);
		// The position indexes the found list, not the connected one.
		String inputAddress = this.activity.foundAdapter.getDevice(position)
				.getAddress();

		((App) activity.getApplication()).getConnectionManager().addActionItem(
				2, inputAddress, false);
		// The search timeout starts only after the address has been sent to the service.
		this.activity.startSearchTimeout();
	}
}
