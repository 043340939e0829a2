/*
 * Shows or hides MainActivity's auto-connect button from the stored auto-connect address, and asks
 * the activity to auto-connect whenever it shows the button.
 */
package kr.co.brilarex.android.button;

import android.view.View;

import kr.co.brilarex.android.button.settings.SettingsStore;

class AutoConnectHintRunnable implements Runnable
{
    final MainActivity activity;
    private final boolean suppressHint;

    AutoConnectHintRunnable(MainActivity activity, boolean suppressHint)
    {
        this.activity = activity;
        this.suppressHint = suppressHint;
    }

    @Override
    public void run()
    {
        final String autoConnectAddress = SettingsStore.getString(
                activity.context,
                "AUTO_CONNECT_DEVICE_ADDRESS");

        // Showing needs a non-null, non-empty stored address and suppressHint false; a missing or
        // empty address, or suppression, falls through to the hiding branch.
        if (autoConnectAddress != null && autoConnectAddress.length() > 0 && !suppressHint)
        {
            final String message = new StringBuilder()
                    .append(activity.getString(R.string.auto_connection))
                    .append("\n")
                    .append(autoConnectAddress)
                    .toString();

            activity.autoConnectButton.setText(message);
            activity.autoConnectButton.setVisibility(View.VISIBLE);
            activity.requestAutoConnect(autoConnectAddress);
            return;
        }

        // The text is cleared as well as hidden, so no earlier address is left in the button.
        activity.autoConnectButton.setText("");
        activity.autoConnectButton.setVisibility(View.GONE);
    }
}
