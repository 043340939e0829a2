/*
 * Dismisses the function screen's dialog on click when one exists and is showing; otherwise the
 * click does nothing.
 */
package kr.co.brilarex.android.button.settings;

import android.view.View;

class PopupDismissListener
  implements View.OnClickListener
{
  final FunctionActivity activity;

  PopupDismissListener(FunctionActivity paramFunctionActivity)
  {
    this.activity = paramFunctionActivity;
  }

  public void onClick(View paramView)
  {
    if ((this.activity.dialog != null) && (this.activity.dialog.isShowing()))
      this.activity.dialog.dismiss();
  }
}
