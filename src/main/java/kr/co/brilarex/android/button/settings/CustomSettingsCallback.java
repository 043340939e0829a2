/*
 * Finishes loading the function screen once the device reports its settings. In order, it
 * normalizes the stored preferences for the address, hides the progress overlay, and shows the
 * startup guides. The ButtonSettings argument itself is not read.
 */
package kr.co.brilarex.android.button.settings;

import kr.co.brilarex.android.button.ProgressOverlayDialog;
import kr.co.brilarex.android.button.ble.callback.GattNotifyCallback;
import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.settings.custom.CustomActivity;

class CustomSettingsCallback
  implements GattNotifyCallback
{
  final FunctionActivity activity;

  CustomSettingsCallback(FunctionActivity paramFunctionActivity)
  {
    this.activity = paramFunctionActivity;
  }

  public void onGattNotify(ButtonSettings paramButtonSettings)
  {
    CustomActivity.normalizePreferences(this.activity.context, this.activity.address);
    ProgressOverlayDialog.setVisible(null, false, null, true);
    this.activity.showStartupGuides();
  }
}
