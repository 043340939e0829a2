package kr.co.brilarex.android.button;

class ConnectSpinnerHideCallback implements FinishCallback
{
    final MainActivity activity;

    ConnectSpinnerHideCallback(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFinished()
    {
        // Clears only the searching flag and leaves the connecting flag untouched.
        activity.setSearching(false);
    }
}
