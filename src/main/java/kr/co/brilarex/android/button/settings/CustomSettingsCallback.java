package kr.co.brilarex.android.button.settings;

import android.content.Context;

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

  /**
   * Once the button's settings arrive, this initialises custom settings for this address. It then
   * hides the progress overlay and finally shows the startup guides.
   */
  public void onGattNotify(ButtonSettings paramButtonSettings)
  {
    Context localContext = this.activity.context;
    String str = this.activity.address;
    CustomActivity.normalizePreferences(localContext, str);
    ProgressOverlayDialog.setVisible(null, false, null, true);
    this.activity.showStartupGuides();
  }
}
