/*
 * Backs the app-picker list with a raw list of AppInfo objects, inflating custom_list_item rows
 * and binding each to an icon and a label. A label is coloured text_highlight when RunAppActions
 * reports that package as the selected app for this adapter's group, and text_item otherwise. A
 * null item list shows as zero rows.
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

import kr.co.brilarex.android.button.R;

class AppListAdapter extends BaseAdapter {
	private Context context;
	private int groupIndex;
	private LayoutInflater inflater;
	/**
	 * Raw list; each element is cast to AppInfo when read, so an element of another type fails at
	 * that cast.
	 */
	private ArrayList items;

	public AppListAdapter(Context context, ArrayList items, int groupIndex) {
		this.context = context;
		this.items = items;
		this.groupIndex = groupIndex;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns null when the list itself is null; an out-of-range position throws from
	 * ArrayList.get.
	 */
	public AppInfo getAppAt(int position) {
		return this.items != null ? (AppInfo) this.items.get(position) : null;
	}

	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	public Object getItem(int position) {
		return getAppAt(position);
	}

	public long getItemId(int position) {
		return (long) position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both icon branches below set visibility and bitmap; otherwise a
		// reused row would keep the previous row's image.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.custom_list_item, null);
		}
		if (this.items != null) {
			AppInfo info = (AppInfo) this.items.get(position);
			if (info != null) {
				String name = info.getLabel();
				String pkgName = info.getPackageName();
				Bitmap icon = info.getIcon();
				boolean select = RunAppActions.isRunAppSelected(this.context, pkgName, this.groupIndex);
				ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageview_icon);
				TextView textViewName = (TextView) convertView.findViewById(R.id.textview_name);
				if (icon != null) {
					imageViewIcon.setVisibility(View.VISIBLE);
					imageViewIcon.setImageBitmap(icon);
				} else {
					imageViewIcon.setVisibility(View.INVISIBLE);
					imageViewIcon.setImageBitmap(null);
				}
				// A null label leaves the TextView's text and colour as they were.
				if (name != null) {
					textViewName.setText(name);
					if (select) {
						textViewName.setTextColor(this.context.getResources().getColor(R.color.text_highlight));
					} else {
						textViewName.setTextColor(this.context.getResources().getColor(R.color.text_item));
					}
				}
			}
		}
		return convertView;
	}
}
