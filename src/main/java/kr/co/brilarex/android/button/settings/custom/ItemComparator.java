package kr.co.brilarex.android.button.settings.custom;

import java.util.Comparator;

/**
 * Orders alarm items by their short text, ignoring case, so time alarms sort as "HH:MM" and device
 * alarms by name. A null text throws.
 */
class ItemComparator implements Comparator {

	final AlarmItemAdapter adapter;

	ItemComparator(AlarmItemAdapter adapter) {
		this.adapter = adapter;
	}

	public int compareItems(AlarmItem o1, AlarmItem o2) {
		return o1.getText().compareToIgnoreCase(o2.getText());
	}
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareItems((AlarmItem)lhs, (AlarmItem)rhs);
	}
}
