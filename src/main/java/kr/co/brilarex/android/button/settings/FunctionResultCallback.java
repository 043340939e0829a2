/*
 * Applies a mode packet reported by the device to the function screen.
 * FunctionActivity.computeMode reduces the packet's mode and four values, together with the
 * context and address, to one option. That option is checked in the UI and, when handleActions is
 * set, may open another screen.
 */
package kr.co.brilarex.android.button.settings;

import android.content.Context;

import kr.co.brilarex.android.button.ble.callback.PacketNotifier;
import kr.co.brilarex.android.button.ble.DevicePacket;

class FunctionResultCallback
  implements PacketNotifier
{
  final FunctionActivity activity;
  private final boolean handleActions;

  /**
   * handleActions says whether options 7 and 8 also navigate. Without it, a reply only updates the
   * checked option.
   */
  FunctionResultCallback(FunctionActivity paramFunctionActivity, boolean handleActions)
  {
    this.activity = paramFunctionActivity;
    this.handleActions = handleActions;
  }

  public void onPacketNotify(DevicePacket devicePacket)
  {
	int mode = devicePacket.getMode();
    int valueOne = devicePacket.getValueOne();
    int valueTwo = devicePacket.getValueTwo();
    int valueThree = devicePacket.getValueThree();
    int valueFour = devicePacket.getValueFour();
    Context context = this.activity.context;
    String address = this.activity.address;
    int option = FunctionActivity.computeMode(context, address, mode, valueOne, valueTwo, valueThree, valueFour);
    this.activity.setCheckedOption(option);
    // Option 7 leads to openCompatibleApps and option 8 to openCustom, each only after
    // setCheckedOption has run.
    if (this.handleActions&&(option == 7))
    {
      this.activity.openCompatibleApps();
    }
    else if ((this.handleActions) && (option == 8))
    {
      this.activity.openCustom();
    }
  }
}
