package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.ProgressOverlayDialog;

/**
 * Collects launcher apps off the main thread into the shared RunAppActions.appList, then shows the
 * picker for one run-app slot. onPreExecute shows a progress overlay. doInBackground queries
 * launcher activities and adds an AppInfo for each new package that has a non-empty label.
 * onPostExecute opens the picker and hides the overlay. The shared packageManager and appList must
 * already be set before execute.
 */
class LoadAppsTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	private final int position;

	LoadAppsTask(Context context, int position) {
		this.context = context;
		this.position = position;
	}
	
	protected Void loadApps(Void... params) {
		Void succeeded = null;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List pkgAppsList = RunAppActions.packageManager.queryIntentActivities(mainIntent, 0);
	
		if (pkgAppsList.size() > 0) {
			for (Iterator iter = pkgAppsList.iterator(); iter.hasNext(); ) {
				ResolveInfo resolveInfo = (ResolveInfo)iter.next();
				String pkgName = resolveInfo.activityInfo.packageName;
	
				if (pkgName != null && pkgName.length() > 0) {
					// Apps with several launcher activities appear once, because a package already
					// in the list is skipped.
					if (!RunAppActions.containsPackage(RunAppActions.appList, pkgName)) {
						String label = AppUtils.getAppLabel(context, pkgName);
	
						if (label != null && label.length() > 0) {
							Bitmap icon = AppUtils.getAppIcon(context, pkgName);
	
							AppInfo appInfo = new AppInfo(pkgName, label, icon);
	
							RunAppActions.appList.add(appInfo);
						}
					}
				}
			}
	
			// The list is sorted in place by label, and only when the query returned anything.
			Collections.sort(RunAppActions.appList, new AppNameComparator(this));
		}
	
		// Always null; the result carries no success flag.
		return succeeded;
	}
	
	protected void onLoadFinished(Void result) {
		// Runs on the main thread, and shows the picker before hiding the overlay.
		RunAppActions.showAppPicker(context, RunAppActions.appList, position);
		
		ProgressOverlayDialog.setVisible(context, false, null, false);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadApps(params);
	}
	
    @Override
    protected void onPostExecute(Void result) {
		onLoadFinished(result);
    }
    
    @Override
    protected void onPreExecute() {
		ProgressOverlayDialog.setVisible(context, true, null, false);
    }
}
