/*
 * Backs a list view of group alarm rows with a caller-supplied list that it edits in place. add,
 * remove, clear and sort change that shared list without calling notifyDataSetChanged, so the view
 * updates only after a separate change notification. getView reuses row layouts and fills the
 * icon, text, group title and status icon from each AlarmItem.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.co.brilarex.android.button.R;

class AlarmItemAdapter extends BaseAdapter {

	private ArrayList items;
	private LayoutInflater inflater;
	private Comparator comparator;

	public AlarmItemAdapter(Context context, ArrayList items) {
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows sort by getText, ignoring case.
		this.comparator = new ItemComparator(this);
	}

	/**
	 * There is no bounds check, so an out-of-range position throws from the list.
	 */
	public AlarmItem getItemAt(int position) {
		if (items != null) {
			return (AlarmItem)items.get(position);
		}
		return null;
	}
	
	public void clear() {
		items.clear();
	}

	public void add(AlarmItem item) {
		if (item != null) {
			items.add(item);
		}
	}

	public void sort() {
		Collections.sort(items, comparator);
	}
	
	public void remove(AlarmItem item) {
		if (item != null) {
			// AlarmItem does not override equals, so remove only matches the same instance.
			items.remove(item);
		}
	}

	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public long getItemId(int position) {
		// Row ids are positions, so they shift whenever the list is sorted or edited.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			// Only new rows are inflated; a recycled view keeps its old contents until they are
			// overwritten below.
			v = inflater.inflate(R.layout.custom_group_alarm_list_item, null);
		}
		
		if (items != null) {
			AlarmItem item = (AlarmItem)items.get(position);
			if (item != null) {
				ImageView iconImageView = (ImageView)v.findViewById(R.id.imageview_icon);
				TextView nameTextView = (TextView)v.findViewById(R.id.textview_alarm_name);
				TextView groupTextView = (TextView)v.findViewById(R.id.textview_group);
				ImageView statusIconImageView = (ImageView)v.findViewById(R.id.imageview_status);
				
				Bitmap bmpIcon = item.getIcon();
				String name = item.getText();
				String group = item.getTitle();
				Bitmap bmpStatusIcon = item.getStatusIcon();
				
				iconImageView.setImageBitmap(bmpIcon);
				
				// An empty or null name clears a recycled row's old name. Empty or null group text
				// leaves whatever a recycled row showed before.
				if (name != null && name.length() > 0) {
					nameTextView.setText(name);
				} else {
					nameTextView.setText("");
				}
				
				if (group != null && group.length() > 0) {
					groupTextView.setText(group);
				}
				
				// A null status bitmap clears the image, so non-repeating or disconnected rows
				// show no status icon.
				statusIconImageView.setImageBitmap(bmpStatusIcon);
			}
		}
		
		return v;
	}
}
