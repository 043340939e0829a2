/*
 * Shows the model number read from the device as the summary of the model preference, decoding the
 * bytes with the platform default charset.
 */
package kr.co.brilarex.android.button.settings;

import kr.co.brilarex.android.button.ble.callback.NotifyCallback;

class ReadIdCallback
  implements NotifyCallback
{
  final ReadIdClickListener clickListener;

  ReadIdCallback(ReadIdClickListener paramReadIdClickListener)
  {
    this.clickListener = paramReadIdClickListener;
  }

  public void onNotify(byte[] paramArrayOfByte)
  {
    String str = new String(paramArrayOfByte);
    this.clickListener.settings.modelPreference.setSummary(str);
  }
}
