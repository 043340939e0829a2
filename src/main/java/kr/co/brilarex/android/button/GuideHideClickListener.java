/*
 * Hides the main guide layout on click without saving any setting, so the choice is not persisted.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class GuideHideClickListener implements View.OnClickListener
{
    final MainActivity activity;

    GuideHideClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.guideLayout.setVisibility(View.GONE);
    }
}
