package kr.co.brilarex.android.button;

class ScanSpinnerHideCallback implements FinishCallback
{
    final MainActivity activity;

    ScanSpinnerHideCallback(MainActivity activity)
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
