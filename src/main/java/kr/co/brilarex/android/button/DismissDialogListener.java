/*
 * Click handler that dismisses the activity's help dialog only when one exists and is showing;
 * otherwise the click does nothing.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {

        if (activity.helpDialog != null) {
            if (activity.helpDialog.isShowing()) {
                activity.helpDialog.dismiss();
            }
        }

    }
}
