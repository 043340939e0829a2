/*
 * Shows the manufacturer name read from the device as the summary of the manufacturer preference.
 */
package kr.co.brilarex.android.button.settings;

import kr.co.brilarex.android.button.ble.callback.DataCallback;

class DeviceInfoCallback
  implements DataCallback
{
  final ReadDeviceInfoClickListener clickListener;

  DeviceInfoCallback(ReadDeviceInfoClickListener paramReadDeviceInfoClickListener)
  {
    this.clickListener = paramReadDeviceInfoClickListener;
  }

  public void onDataReceived(byte[] paramArrayOfByte)
  {
    // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
    String str = new String(paramArrayOfByte);
    this.clickListener.settings.manufacturerPreference.setSummary(str);
  }
}
