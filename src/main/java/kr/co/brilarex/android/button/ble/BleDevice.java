/*
 * Wraps one Bluetooth device and a slot number, and drives a BleConnection to it. connect creates
 * the connection on first use and starts it. Read and write requests go to the connection only
 * while both a connection and a listener exist. BleGattCallback, built in the constructor, reads
 * this class's package-private fields to send GATT events back here. onError and
 * onErrorDiscoverServices disconnect and then close with error true. release does the same
 * teardown as close but sends no action item. The public state-changing methods are synchronized
 * on this instance, and so are the callback's calls into onError and close.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import kr.co.brilarex.android.button.App;

public class BleDevice implements ButtonDevice
{
	BluetoothDevice device;		
	private BluetoothGattCallback gattCallback;
	/**
	 * Stays null until BleGattCallback.onServicesDiscovered sets up the button service; isReady
	 * reports false until then.
	 */
	BleButton button = null; 
	/**
	 * Set only when connect creates a new connection, so a later connect on an existing connection
	 * keeps the earlier listener.
	 */
	BleDeviceListener listener;
	BleConnection connection;
	Context context;
	/**
	 * In the code here, slot appears only in the characteristic-changed log line.
	 */
	int slot;
	
	public BleDevice(Context context, BluetoothDevice device, int slot)
	{
		this.context  = context;
		this.device   = device;
		this.slot     = slot;
		// The callback is built once and reused, so each new BleConnection made by connect gets
		// this same instance.
		gattCallback  = new BleGattCallback(this); 
	}	
	
	/**
	 * Each non-null argument gives its own log line; a characteristic gives two, its raw value
	 * bytes and then its UUID.
	 */
	final void logEvent(String text, BluetoothGattCharacteristic characteristic, 
		                Integer status, Integer newState)
	{
		if(status != null) {
			BleLog.logDebug(text + ": [status]" + status);
		}
		
		if(newState != null) {
			BleLog.logDebug(text + ": [newState]" + newState);
		}
		
		if(characteristic != null) {
			BleLog.logBytes(text + ": [value]", characteristic.getValue());
			BleLog.logDebug(text + ": [UUID]" + characteristic.getUuid().toString());
		}
	}	
	
	/**
	 * Order matters here. The connection is closed and nulled first, so a second close does
	 * nothing to it. Then auto-connect is rescheduled with false and 0. Last, action 4 is sent to
	 * the service with the address and the error flag.
	 */
	synchronized void close(boolean error)
	{		
		if(connection != null) {
			connection.close();
			connection = null;
		}	
		
		AutoConnectManager autoConnect = ((App)context.getApplicationContext()).getAutoConnectManager();
		if(autoConnect != null) {
			autoConnect.scheduleAutoConnect(false, 0); 
		}
		
		((App)context.getApplicationContext()).getConnectionManager().addActionItem(4, device.getAddress(), error); 
	}	

	@Override
	public synchronized void onError()
	{
		BleLog.logError("[BleDevice] [" + device.getAddress() + "] error()");		
		// Disconnect runs first, while close has not yet dropped the connection; after close nulls
		// it, disconnect would do nothing.
		disconnect(false);
		close(true);
	}
	
	@Override
	public synchronized void onErrorDiscoverServices()
	{
		BleLog.logError("[BleDevice] [" + device.getAddress() + "] errorDiscoverServices()");		
		disconnect(false);
		close(true);
	}	
	
	@Override
	public synchronized void connect(BleDeviceListener listener)
	{		
		// The connection is reused across calls until close or release sets it back to null.
		if(connection == null) {						
			this.listener = listener;			
			connection    = new BleConnection(context, this, gattCallback);			
		}		
		
		// Calling connect again on a connection that is already up does nothing.
		if(!connection.isConnected()) {
			BleLog.logDebug("[BleDevice] [" + device.getAddress() + "] connect()");
			
			// A connect that fails to start runs the full error path at once. Java locks are
			// reentrant, so calling the synchronized onError here does not block.
			if(!connection.connect()) {
				onError(); 
			}
		}
	}

	@Override
	public synchronized void disconnect(boolean force)
	{	
		// The isDisconnecting check keeps a second disconnect from being sent while one is already
		// under way.
		if(connection != null && !connection.isDisconnecting()) {
			BleLog.logDebug("[BleDevice] [" + device.getAddress() + "] disconnect()");
			connection.disconnect(force);
		}	
	}	

	@Override
	public synchronized void sendData(byte data[])
	{
		// Data is dropped with no feedback when it is null or when there is no connection or
		// listener.
		if(data != null) {
			if(connection != null && listener != null) {
				connection.writeSettings(data);	
			}								
		}			
	}
	
	@Override
	public synchronized void sendCommand(byte data[])
	{
		// Same gating as sendData, but the bytes go to the config characteristic through
		// writeConfig.
		if(data != null) {
			if(connection != null && listener != null) {
				connection.writeConfig(data);	
			}								
		}			
	}	
	
	@Override
	public synchronized void release()
	{
		// Teardown matching close, but without reporting anything to the connection manager.
		if(connection != null) {
			connection.close();
			connection = null;
		}
		
		AutoConnectManager autoConnect = ((App)context.getApplicationContext()).getAutoConnectManager();
		if(autoConnect != null) {
			autoConnect.scheduleAutoConnect(false, 0); 
		}
	}	
	
	@Override
	public String getAddress()
	{		
		// Returns an empty string, not null, when no device is held.
		return device != null ? device.getAddress() : "";
	}
	
	@Override
	public BluetoothDevice getDevice()
	{
		return device;
	}
	
	@Override
	public synchronized void requestReadSettings()
	{
		// Without a connection and a listener the request is dropped. Results come back through
		// BleGattCallback.onCharacteristicRead.
		if(connection != null && listener != null) {
			connection.readSettings();
		}
	}
	
	@Override
	public synchronized void requestReadConfig()
	{
		if(connection != null && listener != null) {
			connection.readConfig();
		}		
	}
	
	@Override
	public synchronized void requestReadBatteryLevel()
	{
		if(connection != null && listener != null) {
			connection.readBatteryLevel();
		}
	}
	
	@Override
	public synchronized void requestReadManufacturerName()
	{
		if(connection != null && listener != null) {
			connection.readManufacturerName();
		}		
	}
	
	@Override
	public synchronized void requestReadSoftwareRevision()
	{
		if(connection != null && listener != null) {
			connection.readSoftwareRevision();
		}		
	}
	
	@Override
	public synchronized void requestReadModelNumber()
	{
		if(connection != null && listener != null) {
			connection.readModelNumber();
		}		
	}	
	
	@Override
	public boolean isReady()
	{
		// False until service discovery has produced a button.
		return button != null ? button.isReady() : false;
	}	
}
