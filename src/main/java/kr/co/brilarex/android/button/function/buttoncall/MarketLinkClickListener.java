package kr.co.brilarex.android.button.function.buttoncall;

import android.view.View;

/**
 * Dismisses the activity's dialog and opens the market page
 * for the stored package name.
 */
class MarketLinkClickListener implements View.OnClickListener {
    private final ButtonCallActivity activity;
    private final String packageName;

    MarketLinkClickListener(ButtonCallActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the store page opens, so it does not stay behind it.
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
        // Does nothing when packageName is null or empty.
        AppUtils.openMarketPage(activity.context, packageName);
    }
}
