/*
 * Keeps one stored device address for automatic reconnection and drives retries for it through an
 * AutoConnectTimer it owns. saveAddress stores an address and starts scheduling.
 * scheduleAutoConnect arms the timer's alarm, retryConnect hands the stored address to the timer,
 * and removeAddress or stop cancel it. Scheduling and stopping also update the hint on the main
 * activity when one exists. The timer reads the context, deviceManager and maxAttemptsPerDay
 * fields of this object, so they are shared state. markAttemptStart and markAttemptEnd bracket one
 * connection attempt and resize the retry limit from how long it took.
 */
package kr.co.brilarex.android.button.ble;

import android.content.Context;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.BluetoothHelper;
import kr.co.brilarex.android.button.MainActivity;
import kr.co.brilarex.android.button.settings.SettingsStore;

public class AutoConnectManager {
    Context context;
    BleDeviceManager deviceManager;
    private AutoConnectTimer timer; 
    /**
     * Address the user chose to disconnect; the next saveAddress with that same address is skipped
     * once and clears this marker.
     */
    private String userDisconnectAddress;

	/**
	 * AutoConnectTimer.canRetry reads this as the retry ceiling; markAttemptEnd replaces the
	 * starting value of 14400 with one derived from measured attempt time.
	 */
	int maxAttemptsPerDay = 60 * 60 * 4; // 60초 , 60분,  4시간(1초에 1번씩)
	/**
	 * Zero means no attempt is being timed; markAttemptEnd only recomputes the limit when a start
	 * was recorded.
	 */
	private long attemptStartMillis = 0;
	private long attemptEndMillis = 0;
	
	public AutoConnectManager(Context context) {
		this.context = context;
		this.deviceManager = ((App)context.getApplicationContext()).getDeviceManager();
		
        // The timer keeps this back reference and reads context, deviceManager and
        // maxAttemptsPerDay through it.
        this.timer = new AutoConnectTimer(this);        
        userDisconnectAddress = null;
	}
	
	private void notifyActivity(boolean connected) {
		App myApp = ((App)(context.getApplicationContext()));
		MainActivity activity = myApp.getMainActivity();
		if(activity != null) {
			activity.updateAutoConnectHint(connected);
		}
	}
	
	//---- 실행 및 중지 ----//
	public void stop() {
        timer.cancelTimer();
        // Reports true to the hint after cancelling, the opposite of the false that
        // scheduleAutoConnect reports.
        notifyActivity(true);
	}
	
	//---- 주소 저장 및 삭제 ----//
    public void saveAddress(String deviceAddress) {
		if(!BluetoothHelper.isNormalMode(context)) return;

    	if(deviceAddress == null || deviceAddress.length() <= 0) return;
        
    	// A save for the address the user just disconnected is ignored once, so it is not stored
    	// again and no retry is scheduled.
    	if(userDisconnectAddress != null && userDisconnectAddress.equals(deviceAddress)) {
    		userDisconnectAddress = null;
    		BleLog.logDebug("[BleAutoConnect] setPrefAddress(" + deviceAddress + ")" + " => not set");

    	} else {       
    		String prefAddress = SettingsStore.getString(context, "AUTO_CONNECT_DEVICE_ADDRESS");
            // Only a changed address is written and scheduled with a fresh attempt count; saving
            // the already stored address again does nothing.
            if(deviceAddress != null && !deviceAddress.equals(prefAddress)) {
            	SettingsStore.putString(context, "AUTO_CONNECT_DEVICE_ADDRESS", deviceAddress);
            	BleLog.logDebug("[BleAutoConnect] setPrefAddress(" + deviceAddress + ")");
            	
    	        scheduleAutoConnect(true, 0);
            }
        }
    }
    
    public void removeAddress(String deviceAddress,
    						  boolean isUserDisconnectingDeviceAddress) {
		// The marker is set even when the address does not match the stored one, so it can
		// suppress a later save of that address.
		if(isUserDisconnectingDeviceAddress) {
			userDisconnectAddress = deviceAddress;
		} else {
			userDisconnectAddress = null;
		}

        String prefAddress = SettingsStore.getString(context, "AUTO_CONNECT_DEVICE_ADDRESS");
        // A null address clears the stored one unconditionally and stops the timer; a non-null
        // address does so only when it matches, otherwise the schedule keeps running.
        if(deviceAddress == null || (deviceAddress != null && deviceAddress.equals(prefAddress))) {
        	SettingsStore.putString(context, "AUTO_CONNECT_DEVICE_ADDRESS", null);
            BleLog.logDebug("[BleAutoConnect] removePrefAddress(" + deviceAddress + ", isUserDisconnectingDeviceAddress:" + isUserDisconnectingDeviceAddress + ")");
            stop();
        }
    }
	
    //---- 자동 접속 스케쥴 관련 ----//
    public void scheduleAutoConnect(boolean reset, int alarmOffsetSecond) {
		if(!BluetoothHelper.isNormalMode(context)) return;
    	if(!deviceManager.isBluetoothEnabled()) return;
    	
    	String deviceAddress = SettingsStore.getString(context, "AUTO_CONNECT_DEVICE_ADDRESS");
        if(deviceAddress == null || deviceAddress.length() <= 0) return;
        
        // Reset zeroes the timer's attempt count; without it the count keeps growing from earlier
        // retries toward maxAttemptsPerDay.
        if(reset) {
        	timer.resetAttempts();
        }

        timer.setTimer(alarmOffsetSecond);
        notifyActivity(false);
    }
    
	//---- 자동 재 접속 조절 관련 ----//
    public void markAttemptStart() {
        attemptStartMillis = System.currentTimeMillis();
    }
    
    public void markAttemptEnd() {
        attemptEndMillis = System.currentTimeMillis();
        // Only attempts longer than one second with a recorded start change the limit: a day in
        // milliseconds divided by the attempt time plus 2000 ms. For a 3000 ms attempt, 86400000 /
        // 5000 gives 17280.
        if(attemptStartMillis != 0 && attemptEndMillis > attemptStartMillis + 1000) {
            float oneDay = 24 * 60 * 60 * 1000f;
            maxAttemptsPerDay = (int) (oneDay / (attemptEndMillis - attemptStartMillis + 2000f));
        }
        
        // Clearing both marks means a later markAttemptEnd without a new markAttemptStart leaves
        // the limit unchanged.
        attemptStartMillis = 0;
        attemptEndMillis = 0;
    }
    
    /**
     * Bluetooth state is not checked here; doConnect counts the attempt before checking it, so
     * tries made while Bluetooth is off still use up the limit.
     */
    public void retryConnect() {
		if(!BluetoothHelper.isNormalMode(context)) return;
    	
        String deviceAddress = SettingsStore.getString(context, "AUTO_CONNECT_DEVICE_ADDRESS");
        if(deviceAddress == null || deviceAddress.length() <= 0) return;
        
        // do connect
        timer.doConnect(deviceAddress);
    }
}
