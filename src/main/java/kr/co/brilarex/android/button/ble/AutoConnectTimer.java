/*
 * Counts reconnection attempts against the owner's maxAttemptsPerDay and sets or releases the
 * system alarm used for automatic connection. setTimer and cancelTimer track whether that alarm is
 * armed. doConnect either asks the BLE service to connect or, once the limit is reached, makes the
 * owner drop its stored address.
 */
package kr.co.brilarex.android.button.ble;

import kr.co.brilarex.android.button.settings.SettingsStore;

class AutoConnectTimer {
	final AutoConnectManager owner;
	private boolean timerActive;

	private int attemptCount;
	
	public AutoConnectTimer(AutoConnectManager owner) {
		this.owner = owner;
        timerActive = false;
        
        resetAttempts();
	}
    
    private boolean canRetry() {
        // The attempt is counted only when allowed, so the count logged by doConnect includes the
        // current try; with a limit of 14400 the 14401st call returns false.
        boolean result = (attemptCount < owner.maxAttemptsPerDay);
        if (result) {
        	attemptCount ++;
        }
        return result;
    }

    public void resetAttempts() {
        attemptCount = 0;
    }
    
    //---- 실행 및 중지 ----//
    public void setTimer(int alarmOffsetSecond) {
        String deviceAddress = SettingsStore.getString(owner.context, "AUTO_CONNECT_DEVICE_ADDRESS");
        if(deviceAddress == null || deviceAddress.length() <= 0) return;

        BleLog.logDebug("[BleAutoConnect] setTimer()");
        // Marked active before arming so that cancelTimer releases the alarm; cancelTimer skips
        // the release when this is false.
        timerActive = true;
        
    	// The delay passed on is 2000 plus the caller's offset; setTimer returns early without
    	// arming when no address is stored.
    	AlarmHelper.setAlarm(owner.context, null, 
    			"kr.co.brilarex.android.button.AUTO_CONNECT", -1, 2000 + alarmOffsetSecond);
    }
    
    public void doConnect(String deviceAddress) {
    	if(deviceAddress == null || deviceAddress.length() <= 0) return;
    	
    	// check retry max count
    	if (canRetry()) {
        	if(owner.deviceManager.isBluetoothEnabled()) {
                BleLog.logError("[BleAutoConnect] doConnect(" + deviceAddress + ")"
                		+ " " + attemptCount + " / " + owner.maxAttemptsPerDay);	
        		BleDeviceManager.sendServiceAction(owner.context, 2, deviceAddress, false);
        	}
    	} else {
    		// Passing null makes removeAddress clear the stored address and stop the timer, ending
    		// automatic reconnection until an address is saved again.
    		owner.removeAddress(null, false);
    	}
    }
    
    public boolean cancelTimer() {
    	boolean result = false;
    	if(timerActive) {
    		BleLog.logDebug("[BleAutoConnect] cancelTimer()");
    		timerActive = false;
    		
        	AlarmHelper.releaseAlarm(owner.context, null, 
        			"kr.co.brilarex.android.button.AUTO_CONNECT", -1);    		
    		result = true;
    	}
    	return result;
    }
}
