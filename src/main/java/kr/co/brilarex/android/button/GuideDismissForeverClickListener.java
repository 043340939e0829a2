/*
 * On click, stores GUIDE_DO_NOT_SHOW_AGAIN as true in SettingsStore and then hides the main guide
 * layout.
 */
package kr.co.brilarex.android.button;

import android.view.View;

import kr.co.brilarex.android.button.settings.SettingsStore;

class GuideDismissForeverClickListener implements View.OnClickListener
{
    final MainActivity activity;

    GuideDismissForeverClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        SettingsStore.putBoolean(activity.context, "GUIDE_DO_NOT_SHOW_AGAIN", true);
        activity.guideLayout.setVisibility(View.GONE);
    }
}
