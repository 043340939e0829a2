/*
 * Handles dialog cancellation with the same reset-then-finish steps used when a candidate row is
 * tapped, but places no call. The reset is skipped when no controller exists, while the activity
 * is finished in every case.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.content.DialogInterface;

import kr.co.brilarex.android.button.App;

/**
 * Resets the call controller and finishes the launch activity
 * when the dialog is cancelled.
 */
class LaunchCancelListener implements DialogInterface.OnCancelListener {
    private final ButtonCallLaunchActivity activity;

    LaunchCancelListener(ButtonCallLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        App app = (App) activity.getApplication();
        VoiceCallController controller = app.getButtonFunctionHandler().getButtonCallManager();

        if (controller != null) {
            controller.resetContactState();
        }

        activity.finishSilently();
    }
}
