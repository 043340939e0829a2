/*
 * Closes the guide dialog on confirm and records in SettingsStore that the guide was acknowledged.
 */
package kr.co.brilarex.android.button.settings;

import android.view.View;

class GuideConfirmClickListener
  implements View.OnClickListener
{
  final FunctionActivity activity;

  GuideConfirmClickListener(FunctionActivity paramFunctionActivity)
  {
    this.activity = paramFunctionActivity;
  }

  public void onClick(View paramView)
  {
    if ((this.activity.dialog != null) && (this.activity.dialog.isShowing()))
      this.activity.dialog.dismiss();
    // The flag is set even when no dialog was showing, and its key is global rather than tied to a
    // device address.
    SettingsStore.putBoolean(this.activity.context, "GUIDE_FOR_RECALL", true);
  }
}
