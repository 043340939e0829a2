/*
 * Handles a tap in the app-picker list. It saves the tapped app's package for this group, redraws
 * the custom screen's buttons, and closes the shared app dialog if it is still open.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener implements AdapterView.OnItemClickListener {
    private final AppListAdapter adapter;
    private final Context context;
    private final int groupIndex;

    AppItemClickListener(AppListAdapter adapter, Context context, int groupIndex) {
        this.adapter = adapter;
        this.context = context;
        this.groupIndex = groupIndex;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String packageName = this.adapter.getAppAt(position).getPackageName();
        RunAppActions.saveRunAppPackage(this.context, packageName, this.groupIndex);
        ((CustomActivity) this.context).refreshButtons();
        if (RunAppActions.appDialog != null && RunAppActions.appDialog.isShowing()) {
            RunAppActions.appDialog.dismiss();
        }
    }
}
