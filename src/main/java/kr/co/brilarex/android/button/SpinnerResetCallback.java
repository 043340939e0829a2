/*
 * Finish callback that clears the activity's connecting and searching flags, so later messages
 * whose overlay hiding depends on those flags can hide it again.
 */
package kr.co.brilarex.android.button;

class SpinnerResetCallback implements FinishCallback
{
    final MainActivity activity;

    SpinnerResetCallback(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFinished()
    {
        activity.setConnecting(false);
        activity.setSearching(false);
    }
}
