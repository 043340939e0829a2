/*
 * Click handler that dismisses the activity's dialog only when one exists and is showing, so
 * repeated taps or a cleared dialog do nothing.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.view.View;

/**
 * Dismisses the activity's dialog when tapped.
 */
class DismissDialogListener implements View.OnClickListener {
    private final ButtonCallActivity activity;

    DismissDialogListener(ButtonCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
    }
}
