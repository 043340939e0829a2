/*
 * FinishCallback that marks the main activity as no longer searching once the operation it was
 * handed to finishes.
 */
package kr.co.brilarex.android.button;

class SearchingResetCallback implements FinishCallback
{
    final MainActivity activity;

    SearchingResetCallback(MainActivity activity)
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
