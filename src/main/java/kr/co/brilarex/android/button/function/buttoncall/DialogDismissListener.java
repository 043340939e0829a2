package kr.co.brilarex.android.button.function.buttoncall;

import android.content.DialogInterface;

/**
 * Clears the activity's dialog reference once the dialog is dismissed.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final ButtonCallLaunchActivity activity;

    DialogDismissListener(ButtonCallLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference lets other code test dialog for null instead of holding a
        // dismissed dialog.
        activity.dialog = null;
    }
}
