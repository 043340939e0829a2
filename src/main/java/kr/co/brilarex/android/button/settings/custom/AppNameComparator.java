package kr.co.brilarex.android.button.settings.custom;

import java.util.Comparator;

/**
 * Orders AppInfo entries by label alphabetically, ignoring case, casting each argument; the held
 * task is never read while comparing.
 */
class AppNameComparator implements Comparator {

	final LoadAppsTask task;

	AppNameComparator(LoadAppsTask task) {
		this.task = task;
	}

	public int compareNames(AppInfo o1, AppInfo o2) {
		return o1.getLabel().compareToIgnoreCase(o2.getLabel());
	}
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareNames((AppInfo)lhs, (AppInfo)rhs);
	}
}
