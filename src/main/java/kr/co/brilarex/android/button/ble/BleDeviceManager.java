/*
 * Wraps the system Bluetooth adapter for the app: finding devices by address, checking whether
 * Bluetooth is on and whether BleService is running, sending actions to that service and opening
 * the system Bluetooth settings. The constructor fetches the adapter once and every method reuses
 * it. Every method except isServiceRunning catches its own exceptions, so callers get null, false
 * or no effect instead of a crash.
 */
package kr.co.brilarex.android.button.ble;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

public class BleDeviceManager
{
	private BluetoothAdapter adapter;
	private Context context;
	
	public BleDeviceManager(Context context)
	{
		this.context = context;
		// getAdapter returns null when the device has no Bluetooth. getDevice checks for that,
		// while isBluetoothEnabled relies on its catch to return false.
		adapter      = ((BluetoothManager)this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}
	
	/**
	 * Passes an action to BleService through startService, with the extras extra_action,
	 * extra_address and extra_error. Any failure is only logged.
	 */
	public static void sendServiceAction(Context context, int action, String address, boolean error)
	{
		try 
		{
			Intent intent = new Intent(context, BleService.class); 
			intent.putExtra("extra_action", action);
			intent.putExtra("extra_address", address);
			intent.putExtra("extra_error", error);
			
			// startService delivers the intent to a running service or starts the service first,
			// so callers need not check isServiceRunning beforehand.
			context.startService(intent);
		} catch ( Exception e) { e.printStackTrace(); }
	}
	
	public BluetoothDevice getDevice(String address)
	{
		BluetoothDevice bd = null;
		
		try 
		{
			if(adapter != null)
			{
				// A malformed address makes getRemoteDevice throw, and the catch turns that into
				// null.
				bd = adapter.getRemoteDevice(address);	
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		return bd;
	}

	/**
	 * Returns false both when Bluetooth is off and when there is no adapter, so callers cannot
	 * tell the two apart from this result alone.
	 */
	public boolean isBluetoothEnabled()
	{
		boolean ret = false;
		
		try 
		{
			ret = adapter.isEnabled();
			
		} catch (Exception e) { e.printStackTrace(); }
		
		return ret;
	}
	
	
	/**
	 * Asks the system instead of keeping a flag, so the answer holds no matter which component
	 * started the service.
	 */
	public boolean isServiceRunning(Context context)
	{
	    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service, so the list is not cut short before
	    // BleService.
	    for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
	    {	        
	        if(BleService.class.getName().equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}	
	
	public void openBluetoothSettings(Context context)
	{
		try 
		{
			Intent i = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
			// NEW_TASK allows starting from a non-activity context. SINGLE_TOP with CLEAR_TOP
			// reuses an open settings screen.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
					   Intent.FLAG_ACTIVITY_NEW_TASK |
					   Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			context.startActivity(i);
			
		} catch (Exception e) { e.printStackTrace(); }			
	}
}
