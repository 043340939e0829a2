/*
 * Keeps one static broadcast receiver for the music meta-changed action, along with the last
 * address and name held in package-private fields. register does nothing while a receiver exists.
 * A failed register clears the receiver so it can be retried, and unregister clears it as well.
 */
package kr.co.brilarex.android.button.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class MusicMetaReceiver
{
	private static BroadcastReceiver receiver = null;
	
	static String lastAddress      = null;
	static String pendingAddress   = null;
	static String lastName         = null;
	
	public static void register(Context context)
	{
		if(receiver == null)
		{
			try 
			{								
				receiver = new MusicMetaBroadcastReceiver();
				
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.android.music.metachanged");
				context.registerReceiver(receiver, filter);

			} catch (Exception e) {
				e.printStackTrace();
				receiver = null;
			}
		}		
	}
	
	public static boolean isReady()
	{
		// Both the address and the name must be set; either one alone is not enough.
		return lastAddress != null && lastName != null;
	}
	
	public static String getAddress()
	{
		return lastAddress;
	}
	
	public static String getName()
	{
		return lastName;
	}	
		
	public static void unregister(Context context)
	{
		if(receiver != null)
		{
			try 
			{
				if(receiver != null) {
					context.unregisterReceiver(receiver);
					receiver = null;
				}

			} catch (Exception e) { e.printStackTrace(); }
		}
	}
}
