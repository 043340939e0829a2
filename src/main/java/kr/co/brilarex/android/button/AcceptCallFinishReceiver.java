/*
 * Finishes the AcceptCallActivity it was built with whenever any broadcast reaches it; the context
 * and intent contents are ignored.
 */
package kr.co.brilarex.android.button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AcceptCallFinishReceiver extends BroadcastReceiver
{
    final AcceptCallActivity activity;

    AcceptCallFinishReceiver(AcceptCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.finish();
    }
}
