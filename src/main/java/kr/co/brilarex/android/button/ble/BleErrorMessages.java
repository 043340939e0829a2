/*
 * Maps error codes 1 to 5 to localized string resources. Any other code gives an empty string.
 */
package kr.co.brilarex.android.button.ble;

import android.content.Context;

import kr.co.brilarex.android.button.R;

public class BleErrorMessages 
{
	/**
	 * The context is used only to resolve the string resources.
	 */
	public static String getErrorMessage(Context context, int error)
	{
		String text = "";
		
		switch(error)
		{
			case 1:
				text = context.getString(R.string.error_bluetooth_not_supported);
	        	break;
	        	
			case 2:
				text = context.getString(R.string.error_bluetooth_turned_off);
				break;
				
			case 3:
				text = context.getString(R.string.error_device_scan_failed);
				break;

			case 4:
				text = context.getString(R.string.error_device_connection_failed);
				break;
				
			case 5:
				text = context.getString(R.string.error_device_service_not_found);
				break;				
		}
		
		return text;
	}
}
