package kr.co.brilarex.android.button;

import android.view.View;

class ScanStartClickListener implements View.OnClickListener
{
    final MainActivity activity;

    ScanStartClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Enters scan mode first, then closes the mode dialog only if it exists and is still
        // showing.
        activity.changeAppMode(true);
        if (activity.appModeDialog != null && activity.appModeDialog.isShowing())
        {
            activity.appModeDialog.dismiss();
        }
    }
}
