/*
 * Closes the dialog stored in CustomGroupAlarmActivity.timeDialog when its cancel button is
 * clicked.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class DismissTimeDialogListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        CustomGroupAlarmActivity.timeDialog.dismiss();
    }
}
