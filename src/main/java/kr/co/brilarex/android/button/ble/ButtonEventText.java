/*
 * Converts between numeric codes and display strings. Event codes 1 to 7 map to gesture names, and
 * button numbers 1 to 4 map to device id strings and back. An unknown event gives an empty string,
 * and an unknown button or id gives null.
 */
package kr.co.brilarex.android.button.ble;

public class ButtonEventText
{
	public static String getEventText(int event)
	{
		String string = "";
		
		switch(event)
		{
			case 1:
				string = "pressed";
				break;
				
			case 2:
				string = "released";
				break;
				
			case 3:
				string = "clicked";
				break;
				
			case 4:
				string = "double clicked";
				break;
				
			case 5:
				string = "triple clicked";
				break;
				
			case 6:
				string = "long pressed";
				break;
				
			case 7:
				string = "long released";
				break;					
		}
		
		return string;
	}
	
	/**
	 * Inverse of getDeviceId: getDeviceId(2) gives the id ending in DEVICE.2, and passing that id
	 * here gives "2". The call to equals needs a non-null device.
	 */
	public static String getButtonNumber(String device)
	{
		String string = null;
		if(device.equals("kr.co.brilarex.android.button.DEVICE.1")) {
			string = "1";
		}
		else if(device.equals("kr.co.brilarex.android.button.DEVICE.2")) {
			string = "2";
		}
		else if(device.equals("kr.co.brilarex.android.button.DEVICE.3")) {
			string = "3";
		}
		else if(device.equals("kr.co.brilarex.android.button.DEVICE.4")) {
			string = "4";
		}
		
		return string;
	}	
	
	public static String getDeviceId(int button)
	{	
		String string = null;		
		
		switch(button)
		{
			case 1:
				string = "kr.co.brilarex.android.button.DEVICE.1";
				break;
				
			case 2:
				string = "kr.co.brilarex.android.button.DEVICE.2";
				break;
				
			case 3:
				string = "kr.co.brilarex.android.button.DEVICE.3";
				break;
				
			case 4:
				string = "kr.co.brilarex.android.button.DEVICE.4";
				break;
		}
		
		return string;
	}
}
