/*
 * Closes the shared HelpDialog dialog on click, and does nothing when none is showing.
 */
package kr.co.brilarex.android.button.settings;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (HelpDialog.dialog != null && HelpDialog.dialog.isShowing()) {
            HelpDialog.dialog.dismiss();
        }
    }
}
