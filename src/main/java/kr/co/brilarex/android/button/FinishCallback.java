/*
 * Argument-free callback, run for example by ProgressDismissListener after the progress dialog is
 * dismissed.
 */
package kr.co.brilarex.android.button;

public interface FinishCallback
{
    void onFinished();
}
