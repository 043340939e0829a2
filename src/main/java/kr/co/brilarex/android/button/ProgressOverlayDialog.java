/*
 * Holds a single progress dialog in a static instance. setVisible(true) creates and shows one when
 * none exists, and setVisible(false) dismisses the current one. ProgressDismissListener then
 * clears the instance and runs the finish callback saved when the dialog was created.
 */
package kr.co.brilarex.android.button;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class ProgressOverlayDialog extends Dialog
{
    /**
     * Non-null while a dialog exists; ProgressDismissListener resets it to null on dismiss.
     */
    static ProgressOverlayDialog instance = null;

    private ProgressOverlayDialog(Context context)
    {
        super(context, R.style.MyProgressDialog);
    }

    /**
     * The dialog is already showing when it is returned, so setVisible attaches its dismiss
     * listener to a visible dialog.
     */
    private static ProgressOverlayDialog createDialog(
            Context context,
            CharSequence title,
            CharSequence message,
            boolean indeterminate,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener)
    {
        ProgressOverlayDialog dialog = new ProgressOverlayDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // A touch outside never closes the dialog; cancelable alone decides whether the back key
        // cancels it.
        dialog.setCanceledOnTouchOutside(false);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        dialog.addContentView(progressBar, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        dialog.show();
        return dialog;
    }

    /**
     * Shows or hides the progress dialog.
     */
    public static void setVisible(
            Context context,
            boolean isShow,
            FinishCallback finishCallback,
            boolean cancelable)
    {
        try
        {
            if (isShow)
            {
                if (instance == null)
                {
                    // A show request while a dialog already exists does nothing, and its
                    // finishCallback is discarded, so only the first caller's callback runs on
                    // dismiss.
                    instance = createDialog(context, null, null, true, cancelable, null);
                    instance.setOnDismissListener(new ProgressDismissListener(finishCallback));
                }
            }
            else
            {
                if (instance != null)
                {
                    // Dismissing triggers ProgressDismissListener, which clears instance and runs
                    // the stored callback.
                    instance.dismiss();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from creating, showing or dismissing is printed and ignored, and
            // instance keeps its previous value.
            e.printStackTrace();
        }
    }
}
