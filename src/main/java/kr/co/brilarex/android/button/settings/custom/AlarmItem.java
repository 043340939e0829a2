/*
 * Holds the display data for one group alarm row, built once in the constructor from a type code:
 * time, Bluetooth or Wi-Fi. The constructor decodes the icons and formats the time, and the
 * getters only read those fields, so nothing changes after construction. getText and
 * getDescription pick their text with the same type switch. An unknown type leaves both icons null
 * and both texts empty.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kr.co.brilarex.android.button.R;

class AlarmItem {

	static final int TIME_BASED = 0;
	static final int BLUETOOTH_BASED = 1;

	static final int WIFI_BASED = 2;

	private Context context;

	private int type = TIME_BASED;

	/**
	 * -1 marks an unset id or index; the constructor overwrites both.
	 */
	private int id = -1;
	private int index = -1;

	private String title = null;
	
	private String name = null;
	
	private Bitmap icon = null;
	private Bitmap statusIcon = null;
	
	private boolean connected = false;
	
	private int hour = 0;
	private int minute = 0;
	private String timeText = null;
	private boolean repeat;
	
	public AlarmItem(Context context, int type, int id, String name, boolean connected, int hour, int minute, boolean repeat, int index) {
		super();
		
		this.context = context;
		
		this.type = type;
		this.id = id;
		
		String str = context.getResources().getString(R.string.group);
		this.index = index;
		// The title is 1-based: if the group string reads "Group", index 0 gives "Group 1".
		this.title = (str + " ") + (index + 1);
		
		this.name = name;

		switch (this.type) {
			case TIME_BASED:
				this.icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_alarms);
				Bitmap repeatStatusIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_repeat);
	
				this.hour = hour;
				this.minute = minute;
				// Zero-padded: hour 7 and minute 5 give "07:05". Neither value is range-checked.
				this.timeText = String.format("%02d:%02d", this.hour, this.minute);
	
				this.repeat = repeat;
				// Only repeating time alarms get a status icon; otherwise it is null, so the row
				// shows no status image.
				if (repeat) {
					this.statusIcon = repeatStatusIcon;
				} else {
					this.statusIcon = null;
				}
			break;
			case BLUETOOTH_BASED:
				Bitmap bluetoothStatusIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_bluetooth);
	
				// One bitmap serves as the main icon and, when connected, also as the status icon.
				this.icon = bluetoothStatusIcon;
	
				this.connected = connected;
				if (connected) {
					this.statusIcon = bluetoothStatusIcon;
				} else {
					this.statusIcon = null;
				}
			break;
			case WIFI_BASED:
				Bitmap wifiStatusIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_network_wifi);
	
				this.icon = wifiStatusIcon;
	
				this.connected = connected;
				if (connected) {
					this.statusIcon = wifiStatusIcon;
				} else {
					this.statusIcon = null;
				}
			break;
		}
	}

	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * Short row text: the formatted time for time alarms, the device name otherwise. It can be
	 * null if the name was null.
	 */
	public String getText() {
		String text = "";
		switch (this.type) {
			case TIME_BASED:
				text = timeText;
			break;
			case BLUETOOTH_BASED:
				text = name;
			break;
			case WIFI_BASED:
				text = name;
			break;
		}
		return text;
	}

	public Bitmap getStatusIcon() {
		return statusIcon;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	/**
	 * Longer text: the time plus a repeat suffix, or the device name plus a connected or
	 * disconnected suffix. Because StringBuffer appends a null name as "null", a null name appears
	 * that way.
	 */
	public String getDescription() {
		String info = "";
		StringBuffer sb = null;
		String rep = null;
		switch (this.type) {
			case TIME_BASED:
				sb = new StringBuffer();
				sb.append(timeText);
				rep = "";
				if (this.repeat) {
					rep = " (" + context.getString(R.string.repeat) + ")";
				}
				sb.append(rep);
				info = sb.toString();
			break;
			case BLUETOOTH_BASED:
				sb = new StringBuffer();
				sb.append(name);
				rep = "";
				if (connected) {
					rep = " (" + context.getString(R.string.connected) + ")";
				} else {
					rep = " (" + context.getString(R.string.disconnected) + ")";
				}

				sb.append(rep);
				info = sb.toString();
			break;
			case WIFI_BASED:
				sb = new StringBuffer();
				sb.append(name);
				rep = "";

				if (connected) {
					rep = " (" + context.getString(R.string.connected) + ")";
				} else {
					rep = " (" + context.getString(R.string.disconnected) + ")";
				}

				sb.append(rep);
				info = sb.toString();
			break;
		}
		
		return info;
	}	
}
