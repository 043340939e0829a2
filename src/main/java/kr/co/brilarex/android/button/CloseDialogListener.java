/*
 * Click handler that dismisses the activity's disconnect dialog through the MainActivity reference
 * given at construction.
 */
package kr.co.brilarex.android.button;

import android.view.View;

class CloseDialogListener implements View.OnClickListener {
    final MainActivity activity;

    CloseDialogListener(MainActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.disconnectDialog.dismiss();
    }

}
