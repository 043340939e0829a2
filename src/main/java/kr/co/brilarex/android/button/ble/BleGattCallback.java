/*
 * Receives the GATT events for one BleDevice and turns them into device state changes and listener
 * calls. When a connection comes up with success, service discovery starts. onServicesDiscovered
 * then builds the BleButton and reports onConnected. After that, characteristic notifications are
 * decoded and passed to the button. A read or write is matched to its characteristic by comparing
 * the object with BleButton's lookup on the same gatt. The failure paths end in owner.onError.
 * onConnectionStateChange and onServicesDiscovered are synchronized on this callback, not on the
 * device.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import kr.co.brilarex.android.button.App;

class BleGattCallback extends BluetoothGattCallback
{
	final BleDevice owner;
	
	BleGattCallback(BleDevice owner)
	{
		this.owner = owner;
	}	
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		owner.logEvent("[BleDevice] [" + owner.device.getAddress() + "] [" + owner.slot + 
		               "] onCharacteristicChanged()", characteristic, null, null);
		
		try
		{
			// The broadcast property bit picks the width: set means unsigned 16-bit, unset means
			// unsigned 8-bit. For example, value bytes 03 with the bit unset give event 3, and
			// bytes 03 00 with it set also give 3, since getIntValue reads little-endian.
			final int format = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0 ?
					           BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
		
			// getIntValue returns null when the value is too short for the format. Unboxing that
			// null throws, and the catch below takes it.
			int buttonEvent = characteristic.getIntValue(format, 0);
		
			// Notifications that arrive before discovery has built the button are dropped.
			if(owner.button != null)
			{
				owner.button.dispatchEvent(owner, buttonEvent); 
			}		
		}
		catch(Exception e) { e.printStackTrace(); }		
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
		owner.logEvent("[BleDevice] [" + owner.device.getAddress() + "] onCharacteristicRead()", characteristic, null, null);
		
		// The comparisons are by reference, so the characteristic must be the same object that the
		// gatt lookup returns. Reads with a status other than success are ignored.
		if(status == BluetoothGatt.GATT_SUCCESS) 
		{
			if(characteristic == BleButton.getSettingsCharacteristic(gatt)) 
			{
				if(owner.listener != null) 
				{
					byte data[] = characteristic.getValue();
					owner.listener.onSettingsRead(owner, data);
				}	
			}
			else if(characteristic == BleButton.getConfigCharacteristic(gatt)) 
			{
				if(owner.listener != null) 
				{
					byte data[] = characteristic.getValue();
					owner.listener.onConfigRead(owner, data);
				}		
			}
			else if(characteristic == BleButton.getBatteryLevelCharacteristic(gatt)) 
			{
				if(owner.listener != null) 
				{
					byte data[] = characteristic.getValue();
					owner.listener.onBatteryLevelRead(owner, data);
				}		
			}
			else if(characteristic == BleButton.getManufacturerNameCharacteristic(gatt)) 
			{
				if(owner.listener != null) 
				{
					byte data[] = characteristic.getValue();
					owner.listener.onManufacturerNameRead(owner, data);
				}		
			}
			else if(characteristic == BleButton.getSoftwareRevisionCharacteristic(gatt)) 
			{
				if(owner.listener != null) 
				{
					byte data[] = characteristic.getValue();
					owner.listener.onSoftwareRevisionRead(owner, data);
				}		
			}
			else if(characteristic == BleButton.getModelNumberCharacteristic(gatt)) 
			{
				if(owner.listener != null) 
				{
					byte data[] = characteristic.getValue();
					owner.listener.onModelNumberRead(owner, data);
				}		
			}			
		}	
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
		owner.logEvent("[BleDevice] [" + owner.device.getAddress() + "] onCharacteristicWrite()", characteristic, null, null);		
		
		// Only settings and config writes are reported. Other writes, and any with a status other
		// than success, are only logged.
		if(status == BluetoothGatt.GATT_SUCCESS) {			
			if(characteristic == BleButton.getSettingsCharacteristic(gatt)) {			
				
				if(owner.listener != null) {
					byte data[] = characteristic.getValue();
					owner.listener.onSettingsWritten(owner, data);
				}
			}
			else if(characteristic == BleButton.getConfigCharacteristic(gatt)) {
				
				if(owner.listener != null) {
					byte data[] = characteristic.getValue();
					owner.listener.onConfigWritten(owner, data);
				}	
			}						
		}		
	}

	@Override
	public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
	{		
		owner.logEvent("[BleDevice] [" + owner.device.getAddress() + "] onConnectionStateChange()",
		               null, status, newState);
		
		// The auto-connect attempt is marked ended on every state change, before any branch.
		AutoConnectManager autoConnect = ((App)owner.context.getApplicationContext()).getAutoConnectManager();
		if(autoConnect != null) {
			autoConnect.markAttemptEnd(); 
		}
		
		if(newState == BluetoothProfile.STATE_CONNECTED) {
			if(status == BluetoothGatt.GATT_SUCCESS) {
				
				if(owner.connection != null) {
					// Discovery reports back through onServicesDiscovered. BleDiscoverListener is
					// the hook it uses for a discovery error.
					owner.connection.discoverServices(new BleDiscoverListener(this));
				}
				else {
					owner.onError();			
				}
			}
			else {
				owner.onError();
			}
		}
		else if(newState == BluetoothProfile.STATE_DISCONNECTED) {			
			BleService service = ((App)owner.context.getApplicationContext()).getBleService();
			// A clean disconnect while the service is not connecting closes quietly with error
			// false. While the service is connecting, the service is told of the failure and the
			// error path still runs.
			if(status == BluetoothGatt.GATT_SUCCESS)
			{	
				if(service != null) {					
					if(!service.isConnecting()) {
						owner.close(false);						
						return;						
					}
					else {
						service.errorConnectingDevice();
					}					
				}
			}
			else if(status == 133 && service != null) {
				service.setServiceMode(1);
			}
			
			// Every disconnect except the quiet close above reaches onError.
			owner.onError();				
		}
		else {
			// Any state other than connected or disconnected is handled as an error.
			owner.onError();	
		}
	}
	
	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		owner.logEvent("[BleDevice] [" + owner.device.getAddress() + "] onDescriptorRead()", null, status, null);		
	}
	
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		owner.logEvent("[BleDevice] [" + owner.device.getAddress() + "] onDescriptorWrite()", null, status, null);
	}
	
	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
	{
		owner.logEvent("[BleDevice] [" + owner.device.getAddress() + "] onReadRemoteRssi()", null, status, null);
	}
	
	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
	{
		owner.logEvent("[BleDevice] [" + owner.device.getAddress() + "] onReliableWriteCompleted()", null, status, null);
	}
	
	@Override
	public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status)
	{
		owner.logEvent("[BleDevice] [" + owner.device.getAddress() + "] onServicesDiscovered()", 
		               null, status, null);
		
		// The timer is cancelled and the discovering flag cleared before the status is checked, so
		// a failed result also stops them.
		if(owner.connection != null) {
			owner.connection.cancelDiscoverServicesTimer();
			owner.connection.setDiscovering(false);
		}
						
		if(status == BluetoothGatt.GATT_SUCCESS) {
			// If a button already exists, a repeated result returns without the error path and
			// keeps the existing button.
			if(owner.button != null)
			{
				return;
			}				
			
			owner.button = new BleButton(owner.listener);
			// If setup fails, the button goes back to null so a later discovery can build a new
			// one. If setup succeeds but there is no listener, the method falls through to onError
			// with the button still set.
			if(owner.button.setupButtonService(gatt))
			{				
				if(owner.listener != null) {
					owner.listener.onConnected(owner);					
					return;
				}				
			}				
			else {
				owner.button = null;					
			}			
		}

		owner.onError();
	}
}
