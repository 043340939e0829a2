/*
 * Click handler of the normal mode choice in the app mode dialog: it applies normal mode through
 * changeAppMode(false) and then closes the dialog; FullModeClickListener passes true instead.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class NormalModeClickListener implements View.OnClickListener
{
    final MainActivity activity;

    NormalModeClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Switches to normal mode first, then closes the mode dialog only if it exists and is still
        // showing.
        activity.changeAppMode(false);
        if (activity.appModeDialog != null && activity.appModeDialog.isShowing())
        {
            activity.appModeDialog.dismiss();
        }
    }
}
