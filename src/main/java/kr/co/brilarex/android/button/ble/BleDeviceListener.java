/*
 * Receives the events of a ButtonDevice: connection and disconnection, button gestures, and the
 * results of characteristic reads and writes. In the code here, BleGattCallback calls onConnected
 * and the read and written methods.
 */
package kr.co.brilarex.android.button.ble;

interface BleDeviceListener
{		
	void onConnected(ButtonDevice device);
	
	void onButtonReleased(ButtonDevice device);
	
	void onButtonClicked(ButtonDevice device);
	
	void onButtonPressed(ButtonDevice device);
	
	void onButtonTripleClicked(ButtonDevice device);	
	
	void onButtonDoubleClicked(ButtonDevice device);
	
	/**
	 * data is the characteristic's value as returned by getValue after a successful read.
	 */
	void onSettingsRead(ButtonDevice device, byte data[]);
	
	void onConfigRead(ButtonDevice device, byte data[]);
	
	void onBatteryLevelRead(ButtonDevice device, byte data[]);
	
	void onManufacturerNameRead(ButtonDevice device, byte data[]);
	
	void onSoftwareRevisionRead(ButtonDevice device, byte data[]);
	
	void onModelNumberRead(ButtonDevice device, byte data[]);
	
	void onSettingsWritten(ButtonDevice device, byte data[]);
	
	void onConfigWritten(ButtonDevice device, byte data[]);	

	void onButtonLongReleased(ButtonDevice device);
	
	/**
	 * error tells apart a failed disconnect from a clean one.
	 */
	void onDisconnected(ButtonDevice device, boolean error);
	
	void onButtonLongPressed(ButtonDevice device);
}
