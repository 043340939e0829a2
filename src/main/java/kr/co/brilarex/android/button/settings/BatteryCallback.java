package kr.co.brilarex.android.button.settings;

import kr.co.brilarex.android.button.ble.callback.BytesCallback;

class BatteryCallback
  implements BytesCallback
{
  final ReadBatteryClickListener clickListener;

  BatteryCallback(ReadBatteryClickListener paramReadBatteryClickListener)
  {
    this.clickListener = paramReadBatteryClickListener;
  }

  public void onBytesReceived(byte[] paramArrayOfByte)
  {
    // An empty reply is ignored and the summary keeps its previous text.
    if (paramArrayOfByte.length > 0)
    {
      // First byte holds the battery level in percent
      // The byte is read signed, so shown values span -128 to 127. For example, 0x50 becomes
      // "80%".
      this.clickListener.settings.batteryPreference.setSummary(paramArrayOfByte[0] + "%");
    }
  }
}
