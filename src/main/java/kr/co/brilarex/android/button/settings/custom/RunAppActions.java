package kr.co.brilarex.android.button.settings.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import kr.co.brilarex.android.button.R;
import kr.co.brilarex.android.button.function.buttoncall.ButtonCallActivity;
import kr.co.brilarex.android.button.settings.SettingsStore;

/**
 * Static helpers for the three run-app slots and the button-call action. runAction dispatches on
 * the action type: 51 opens the button-call screen, 101 to 103 reload installed apps for slots 0
 * to 2 and end in showAppPicker, and other types do nothing. The package manager, app list and
 * latest picker dialog are shared static state, set lazily and reused across calls. Each slot's
 * package is stored under a settings key ending in the slot number.
 */
public class RunAppActions {

	/**
	 * Set on the first load and reused afterward; LoadAppsTask reads it from its background
	 * thread.
	 */
	static PackageManager packageManager = null;
	/**
	 * Holds AppInfo entries; it is cleared before each load and then filled by LoadAppsTask.
	 */
	static ArrayList appList = null;

	/**
	 * Latest picker dialog, replaced each time showAppPicker runs.
	 */
	static AlertDialog appDialog = null;
	
	public static String getRunAppPackage(Context context, int position) {
		// Example: position 1 reads the key CUSTOM_AS_RUN_APP_PACKAGE_NAME1.
		String pkgName = SettingsStore.getString(context, "CUSTOM_AS_RUN_APP_PACKAGE_NAME" + position);
		
		return pkgName;
	}
	
	private static void startButtonCall(Context context) {
		Intent intent = new Intent(context, ButtonCallActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back an existing call screen instead of stacking a new
		// one. NEW_TASK lets this start from a non-activity context.
		intent.setFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP
		);
		context.startActivity(intent);
	}
	
	public static void runAction(Context context, RunAction action) {
		switch (action.getType()) { 
			case 51:
				startButtonCall(context);
			break;
			case 101:
				loadInstalledApps(context, 0);
			break;
			case 102:
				loadInstalledApps(context, 1);
			break;
			case 103:
				loadInstalledApps(context, 2);
			break;
		}
	}

	/**
	 * True only when pkg equals the package stored for that slot; null on either side gives false.
	 */
	public static boolean isRunAppSelected(Context context, String pkg, int index) {
		boolean selected = false;

		if (pkg != null) {
			String rapp = getRunAppPackage(context, index);
			if (rapp != null) {
				if (pkg.equals(rapp)) {
					selected = true;
				}
			}
		}

		return selected;
	}

	/**
	 * Linear scan by package name. Entries with a null name never match, and a null pkg returns
	 * false.
	 */
	static boolean containsPackage(ArrayList list, String pkg) {
		if (pkg != null) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				AppInfo item = (AppInfo)iter.next();

				String packageName = item.getPackageName();
				if (packageName != null) {
					if (pkg.equals(packageName)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private static void loadInstalledApps(Context context, int position) {
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}

		if (appList == null) {
			appList = new ArrayList<AppInfo>();
		}
		
		// Cleared on every load so the picker shows freshly gathered apps.
		appList.clear();

		LoadAppsTask task = new LoadAppsTask(context, position);
		
		task.execute();
	}	

	static void showAppPicker(Context context, ArrayList appList, int position) {
		// The context must be an Activity, or this cast throws.
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_app_list, null);
		
		ListView appListView = (ListView)view.findViewById(R.id.listview_app_list);
		Button cancelButton = (Button)view.findViewById(R.id.button_cancel);
		
		AppListAdapter adapter = new AppListAdapter(context, appList, position);
		appListView.setAdapter(adapter);
		
		appListView.setOnItemClickListener(new AppItemClickListener(adapter, context, position));

		cancelButton.setOnClickListener(new DismissClickListener());
		
		String title = "";
		// Positions outside 0 to 2 leave the title empty.
		switch (position) {
		case 2:	// CUSTOM_AS_RUN_APP_3
			title = context.getString(R.string.custom_as_run_app_3_settings);
			break;
		case 1: // CUSTOM_AS_RUN_APP_2
			title = context.getString(R.string.custom_as_run_app_2_settings);
			break;
		case 0:	// CUSTOM_AS_RUN_APP_1
			title = context.getString(R.string.custom_as_run_app_1_settings);
			break;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    appDialog = builder.setTitle(title)
	    	.setView(view)
	    	.create();
	    appDialog.show();

	}

	static void saveRunAppPackage(Context context, String packageName, int position) {
		// Null or empty names are ignored, so the earlier selection stays stored.
		if (packageName != null && packageName.length() > 0) {
			SettingsStore.putString(context, "CUSTOM_AS_RUN_APP_PACKAGE_NAME" + position, packageName);
		}
	}
}
