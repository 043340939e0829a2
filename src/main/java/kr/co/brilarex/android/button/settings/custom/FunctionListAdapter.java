/*
 * Backs the function list with RunAction items. Each row shows an optional icon, the title, and
 * optional help and settings buttons. clear, add and sort change the list in place, with sort
 * ordering it through NameComparator. Help and settings taps go to HelpClickListener and
 * SettingsClickListener, which read this adapter's context.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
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

class FunctionListAdapter extends BaseAdapter {
    /**
     * Read directly by NameComparator, HelpClickListener and SettingsClickListener.
     */
    Context context;
    private Comparator comparator;
    private LayoutInflater inflater;
    private ArrayList<RunAction> items;

    public FunctionListAdapter(Context context, ArrayList<RunAction> items) {
        // NameComparator only stores the adapter and reads context when comparing, so building it
        // before context is assigned works.
        this.comparator = new NameComparator(this);
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RunAction getFunctionAt(int position) {
        return this.items != null ? this.items.get(position) : null;
    }

    public void clear() {
        // clear, add and sort need a non-null list; only the getters check for null.
        this.items.clear();
    }

    public void add(RunAction function) {
        // A null function is skipped rather than added.
        if (function != null) {
            this.items.add(function);
        }
    }

    /**
     * sort does not call notifyDataSetChanged, so the new order shows only once the adapter is
     * notified elsewhere.
     */
    public void sort() {
        Collections.sort(this.items, this.comparator);
    }

    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public Object getItem(int position) {
        return getFunctionAt(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.custom_list_item, null);
        }
        if (this.items != null) {
            RunAction function = this.items.get(position);
            ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageview_icon);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textview_name);
            ImageView imageViewHelp = (ImageView) convertView.findViewById(R.id.imageview_help);
            ImageView imageViewSettings = (ImageView) convertView.findViewById(R.id.imageview_settings);
            // The icon is shown only when the item has a subtitle; the bitmap set may still be
            // null.
            if (function.getSubtitle() != null) {
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageBitmap(function.getIcon());
            } else {
                imageViewIcon.setVisibility(View.GONE);
            }
            textViewName.setText(function.getTitle());
            // isVisible controls the help button and isEnabled the settings button, not the row
            // itself.
            if (function.isVisible()) {
                imageViewHelp.setVisibility(View.VISIBLE);
                // Fresh listeners are set on each bind, so a recycled row's buttons act on the
                // item it now shows.
                imageViewHelp.setOnClickListener(new HelpClickListener(this, function));
            } else {
                imageViewHelp.setVisibility(View.GONE);
            }
            if (function.isEnabled()) {
                imageViewSettings.setVisibility(View.VISIBLE);
                imageViewSettings.setOnClickListener(new SettingsClickListener(this, function));
            } else {
                imageViewSettings.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
