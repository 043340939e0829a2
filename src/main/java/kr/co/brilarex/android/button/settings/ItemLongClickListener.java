/*
 * Forwards a long click on a list row to the row's adapter item when that item is itself a
 * View.OnLongClickListener, and returns its result. Any other item reports the click as unhandled.
 */
package kr.co.brilarex.android.button.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final FunctionActivity activity;
    
    ItemLongClickListener(FunctionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the listener is attached to a ListView; the cast fails otherwise.
        ListView lv = (ListView) parent;
        Object obj = lv.getAdapter().getItem(position);
        if ((obj != null) && (obj instanceof View.OnLongClickListener)) {
            View.OnLongClickListener lc = (View.OnLongClickListener) obj;
            return lc.onLongClick(view);
        } else {
            return false;
        }
    }

}
