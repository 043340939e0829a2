package kr.co.brilarex.android.button.ble;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.ble.callback.VoidCallback;

/**
 * Callback given to discoverServices. When it runs, it reports a discovery error for this
 * device's address to the service, if there is one.
 */
class BleDiscoverListener implements VoidCallback
{
	final BleGattCallback owner;
	
	BleDiscoverListener(BleGattCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public void onComplete() 
	{
		BleLog.logDebug("[BleDevice] [" + owner.owner.device.getAddress() + "] BleDiscoverServicesListener => onErrorInNotUIThread()");
		
		BleService service = ((App)owner.owner.context.getApplicationContext()).getBleService();
		if(service != null) {
			service.notifyDiscoverServicesError(owner.owner.device.getAddress());
		}		
	}
}
