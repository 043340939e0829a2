/*
 * Click handler of the full mode choice in the app mode dialog: it applies full mode through
 * changeAppMode(true) and then closes the dialog; NormalModeClickListener passes false instead.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class FullModeClickListener implements View.OnClickListener
{
    final MainActivity activity;

    FullModeClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Switches to full mode first, then closes the mode dialog only if it exists and is still
        // showing.
        activity.changeAppMode(true);
        if (activity.appModeDialog != null && activity.appModeDialog.isShowing())
        {
            activity.appModeDialog.dismiss();
        }
    }
}
