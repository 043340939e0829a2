/*
 * Backs a list of contact entries with one highlighted row. The highlight starts at the first
 * entry, or at -1 when the list is null or empty, and can only move forward through moveToNext.
 * getView reuses or inflates a row, fills its name from the ContactEntry at that position, and
 * draws the selected row bold in the focused color. moveToNext does not notify the list, so the
 * caller has to refresh it for the new highlight to show.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.brilarex.android.button.R;

class CallPersonAdapter extends BaseAdapter {
    private ArrayList persons;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Index of the highlighted row; -1 means no row is highlighted, so the equality test in
     * getView never matches.
     */
    private int selectedIndex;

    public CallPersonAdapter(Context context, ArrayList persons) {
        super();
        this.context = context;
        this.persons = persons;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (persons != null && persons.size() > 0) {
            selectedIndex = 0;
        } else {
            selectedIndex = -1;
        }
    }

    /**
     * Casts the raw element, so every element must be a ContactEntry; an out-of-range index throws
     * from ArrayList.get rather than returning null.
     */
    public ContactEntry getPerson(int indexInList) {
        return persons != null ? (ContactEntry) persons.get(indexInList) : null;
    }

    public boolean moveToNext() {
        boolean ret = false;
        int count = getCount();

        // Stops at the last row. With 3 entries and index 2, 2 + 1 < 3 fails and false is
        // returned. With an empty list the count is 0 and nothing changes.
        if (count > 0 && (selectedIndex + 1 < count)) {
            selectedIndex++;
            ret = true;
        }

        return ret;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public int getCount() {
        return persons != null ? persons.size() : 0;
    }

    @Override
    public Object getItem(int indexInList) {
        return getPerson(indexInList);
    }

    @Override
    public long getItemId(int indexInList) {
        // The position itself is the id, so an entry's id changes if the list is reordered.
        return indexInList;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int indexInList, View convertView, ViewGroup parent) {
        View cv = convertView;
        // A recycled row is reused as is; a new one is inflated without a parent.
        if (cv == null) {
            cv = inflater.inflate(R.layout.button_call_person_list_item, null);
        }

        ContactEntry ce = getPerson(indexInList);

        if (ce != null) {
            String name = ce.name;
            if (name != null) {
                TextView textView = cv
                        .findViewById(R.id.textview_name);
                if (textView != null) {
                    textView.setText(name);
                    // Both branches set the color and the typeface, so a recycled row never keeps
                    // the bold style from a row it showed before.
                    if (selectedIndex == indexInList) {
                        textView.setTextColor(context.getResources().getColor(
                                R.color.text_item_focused));
                        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        textView.setTextColor(context.getResources().getColor(
                                R.color.text_item));
                        textView.setTypeface(Typeface.DEFAULT,
                                Typeface.NORMAL);
                    }
                }
            }
        }

        return cv;
    }
}
