package kr.co.brilarex.android.button.ble;

/**
 * Receives per-device events. Each byte array is the characteristic value read at the moment of
 * the GATT callback.
 */
interface BleDeviceListener
{		
	void onConnected2(BleDevice2 device);
	
	void onButtonReleased(BleDevice2 device);
	
	void onButtonClicked(BleDevice2 device);
	
	void onButtonPressed(BleDevice2 device);
	
	void onButtonTripleClicked(BleDevice2 device);	
	
	void onButtonDoubleClicked(BleDevice2 device);
	
	void onSettingsRead(BleDevice2 device, byte data[]);
	
	void onConfigRead(BleDevice2 device, byte data[]);
	
	void onBatteryLevelRead(BleDevice2 device, byte data[]);
	
	void onManufacturerNameRead(BleDevice2 device, byte data[]);
	
	void onSoftwareRevisionRead(BleDevice2 device, byte data[]);
	
	void onModelNumberRead(BleDevice2 device, byte data[]);
	
	void onSettingsWritten(BleDevice2 device, byte data[]);
	
	void onConfigWritten(BleDevice2 device, byte data[]);	

	void onButtonLongReleased(BleDevice2 device);
	
	void onConnectionChanged(BleDevice2 device, boolean connected);
	
	void onButtonLongPressed(BleDevice2 device);
}
