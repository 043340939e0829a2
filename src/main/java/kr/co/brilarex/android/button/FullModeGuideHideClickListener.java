/*
 * Hides the full-mode connection guide on click; unlike the forever listener it stores no setting.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class FullModeGuideHideClickListener implements View.OnClickListener
{
    final MainActivity activity;

    FullModeGuideHideClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.fullModeGuideLayout.setVisibility(View.GONE);
    }
}
