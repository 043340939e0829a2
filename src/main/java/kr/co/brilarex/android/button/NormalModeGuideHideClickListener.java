/*
 * Hides the normal-mode connection guide on click; unlike the forever listener it stores no
 * setting.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class NormalModeGuideHideClickListener implements View.OnClickListener
{
    final MainActivity activity;

    NormalModeGuideHideClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.normalModeGuideLayout.setVisibility(View.GONE);
    }
}
