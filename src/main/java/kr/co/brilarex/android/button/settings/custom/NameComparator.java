/*
 * Orders RunAction items by title, ignoring case, except that a title equal to the localized none
 * string sorts first.
 */
package kr.co.brilarex.android.button.settings.custom;

import java.util.Comparator;

import kr.co.brilarex.android.button.R;

class NameComparator implements Comparator {
    final FunctionListAdapter adapter;

    NameComparator(FunctionListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The none string is looked up on each comparison. Comparing none with Alarm returns -1 from
     * the first check, while Alarm with none returns 1 from the second, so none lands first either
     * way.
     */
    public int compareNames(RunAction o1, RunAction o2) {
        String name1 = o1.getTitle();
        String name2 = o2.getTitle();
        String empty = this.adapter.context.getResources().getString(R.string.none);
        if (name1 != null && name1.equals(empty)) {
            return -1;
        }
        if (name2 != null && name2.equals(empty)) {
            return 1;
        }
        return name1.compareToIgnoreCase(name2);
    }

    public int compare(Object o1, Object o2) {
        return compareNames((RunAction) o1, (RunAction) o2);
    }
}
