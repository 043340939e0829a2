/*
 * On dismiss, clears the shared ProgressOverlayDialog instance so that the next show builds a new
 * dialog, then runs the optional finish callback.
 */
package kr.co.brilarex.android.button;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnDismissListener
{
    private final FinishCallback callback;

    ProgressDismissListener(FinishCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        ProgressOverlayDialog.instance = null;
        if (callback != null)
        {
            callback.onFinished();
        }
    }
}
