/*
 * FinishCallback that marks the main activity as no longer connecting once the operation it was
 * handed to finishes.
 */
package kr.co.brilarex.android.button;

class ConnectingResetCallback implements FinishCallback
{
    final MainActivity activity;

    ConnectingResetCallback(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFinished()
    {
        // Clears only the connecting flag and leaves the searching flag untouched.
        activity.setConnecting(false);
    }
}
