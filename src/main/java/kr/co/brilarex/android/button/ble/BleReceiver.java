/*
 * Keeps one registered broadcast receiver that follows system Bluetooth intents and passes them on
 * to the app's BleService. Input-profile state changes and ACL events become connectDevice or
 * disconnectedDevice calls, but only for devices whose names pass
 * BluetoothHelper.isSupportedDeviceName. A new bond makes the service disconnect its other
 * devices. The adapter turning on requests a scan, and turning off calls disconnectDevices(false).
 * The static connecting flag is set while the input profile is between states, and while it is set
 * no connectDevice call is made. register and unregister share the static instance, which blocks a
 * second registration.
 */
package kr.co.brilarex.android.button.ble;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Timer;

import kr.co.brilarex.android.button.App;
import kr.co.brilarex.android.button.BluetoothHelper;

public class BleReceiver extends BroadcastReceiver
{
	/**
	 * Fetched on the first onReceive and cached for as long as the class stays loaded.
	 */
	private static BleDeviceManager helper      = null;
	private static boolean autoConnectEnabled   = true;
	private static Timer timer                  = null;
	private static String pendingAddress        = null;
	private static boolean connecting           = false;
	/**
	 * Non-null exactly while a registration is active.
	 */
	private static BleReceiver instance         = null;
	
	public static void register(Context context)
	{   
		// A second register only logs, so the receiver is never registered twice.
		if(instance != null)
		{
			BleLog.logDebug("[BleReceiver] registerReceiver is not null");
		}
		else
		{
		        try 
			{
				instance = new BleReceiver();
				IntentFilter f = new IntentFilter();
				f.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
				f.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
				f.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
				f.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				f.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
					
				f.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				context.registerReceiver(instance, f);
				
				BleLog.logDebug("[BleReceiver] registerReceiver");
	
			} catch ( Exception e) 
			{ 
				e.printStackTrace(); 
				// Cleared on failure so that a later register can try again.
				instance = null;
			}
		}
	}
	
	private void onDeviceConnected(Context context, BluetoothDevice device)
	{		
		if(device != null) 
		{     			
		        String address = device.getAddress();
			String name    = device.getName();			
			BleLog.logError("[BleReceiver] [" + name + " / " + address + "] connected");
			        
			if(BluetoothHelper.isSupportedDeviceName(name)) {
				// connecting is set by the input profile's connecting and disconnecting states and
				// cleared by its connected and disconnected states, so connections from ACL events
				// wait while it is set.
				if(!isConnecting()) {
					((App)context.getApplicationContext()).getBleService().connectDevice(address);
				}
			}
		}
	}
	
	public static boolean isConnecting()
	{
		return connecting;
	}
	
	public static void unregister(Context context)
	{
		try {
			if(instance != null) {
				context.unregisterReceiver(instance);
				instance = null;
				BleLog.logDebug("[BleReceiver] unregisterReceiver");
			}
		} catch ( Exception e) { e.printStackTrace(); }
	}
	
	private void onDeviceDisconnected(Context context, BluetoothDevice device)
	{	
	        if(device != null)
	        {	        	
	        	String address = device.getAddress();
	        	String name    = device.getName();				
				BleLog.logError("[BleReceiver] [" + name + " / " + address + "] disconnected");		        	        	
		        
		        // The false flag is passed for every broadcast disconnect.
		        if(BluetoothHelper.isSupportedDeviceName(name)) {
		        	((App)context.getApplicationContext()).getBleService().disconnectedDevice(address, false);
		        }	        	
	        }
	}	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	    if(helper == null) {	    	
	    	helper = ((App)context.getApplicationContext()).getDeviceManager(); 
	    }
	    
	    // Every branch runs inside this try, so any exception while handling an intent is printed
	    // and the receiver goes on.
	    try 
	    {	        	    	    
	    	String action = intent.getAction();
	    
	    	BleLog.logDebug("[BleReceiver] onReceive( " + action + " )" );
	    
	    	if(action.equals("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED"))
	    	{
	    		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

	    		if(device != null) {	
	    			// A missing extra reads as -1.
	    			int oldState = intent.getIntExtra(BluetoothA2dp.EXTRA_PREVIOUS_STATE, -1);
	    			int newState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);   				

	    			// When old and new state are equal, for example both -1 because the extras are
	    			// missing, the intent is ignored.
	    			if(oldState != newState) {
	    				if(newState == BluetoothA2dp.STATE_CONNECTED) {      	    			
	    					// The flag is cleared before onDeviceConnected, because that method
	    					// checks isConnecting and would otherwise skip the connect.
	    					connecting = false;
	    					onDeviceConnected(context, device);
	    				}
	    				else if(newState == BluetoothA2dp.STATE_DISCONNECTED) {
	    					connecting = false;
	    					onDeviceDisconnected(context, device);	      	
	    				}
	 	         		else if(newState == BluetoothA2dp.STATE_CONNECTING) {   	
	 	         			connecting = true;
	 	         		}
	 	         		else if(newState == BluetoothA2dp.STATE_DISCONNECTING) {   	
	 	         			connecting = true;
	 	         		}
	    			}
	    		}
	    	}
	    	else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
	    	{
	    		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    		if(device != null) {
	    			onDeviceConnected(context, device);
	    		}
	    	}
	    	else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
	    			|| action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
	    	{
	    		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    	       	    		
	    		if(device != null) {
	    			onDeviceDisconnected(context, device);
	    		}
	    	}
	    	else if(action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) 
			{
				// A missing extra counts as not bonded.
				int previous_state = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
				int new_state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
				
				// Only a change into bonded counts, for example bonding to bonded. A repeated
				// bonded to bonded is ignored.
				if(previous_state != BluetoothDevice.BOND_BONDED && new_state == BluetoothDevice.BOND_BONDED )
				{
					BluetoothDevice pairedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
					String address = pairedDevice.getAddress();
					
					BleLog.logDebug("[BleReceiver] [" + address + "] " + action + ": BOND_BONDED" );
					
					BleService service = ((App)context.getApplicationContext()).getBleService();
					if(service != null) {
						service.disconnectOtherDevices(address);
					}	
				}
				else if(previous_state != BluetoothDevice.BOND_NONE && new_state == BluetoothDevice.BOND_NONE)
				{
					BluetoothDevice pairedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
					String address = pairedDevice.getAddress();
					BleLog.logDebug("[BleReceiver] [" + address + "] " + action + ": BOND_NONE" );
				}
			}		    	
	    	else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
	    	{
	    		int previous_state = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
	    		int new_state      = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
	    		    		
	    		// Only a real change into on triggers a scan. A repeated on state is ignored.
	    		if(new_state == BluetoothAdapter.STATE_ON && new_state != previous_state)
	    		{	    	
	    			BleLog.logDebug("[BleReceiver] ACTION_STATE_CHANGED: BluetoothAdapter.STATE_ON");
	    			
	    			BleService service = ((App)context.getApplicationContext()).getBleService();
                    if(service != null) { 
	    				service.requestScan(null);
	    			}
	    		}
	    		else if(new_state == BluetoothAdapter.STATE_OFF && new_state != previous_state)
	    		{	    	
	    			BleLog.logDebug("[BleReceiver] ACTION_STATE_CHANGED: BluetoothAdapter.STATE_OFF");
	    			
	    			BleService service = ((App)context.getApplicationContext()).getBleService();	    			
	    			service.disconnectDevices(false);
	    		}
	    	}
	    	   
	    } catch ( Exception e) { e.printStackTrace(); }	   
	}	
}
