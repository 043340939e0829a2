/*
 * On click, stores CONNECTION_GUIDE_IN_FULL_MODE_DO_NOT_SHOW_AGAIN as true in SettingsStore and
 * then hides the full-mode connection guide layout.
 */
package kr.co.brilarex.android.button;

import android.view.View;

import kr.co.brilarex.android.button.settings.SettingsStore;

class FullModeGuideForeverClickListener implements View.OnClickListener
{
    final MainActivity activity;

    FullModeGuideForeverClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        SettingsStore.putBoolean(activity.context, "CONNECTION_GUIDE_IN_FULL_MODE_DO_NOT_SHOW_AGAIN", true);
        activity.fullModeGuideLayout.setVisibility(View.GONE);
    }
}
