/*
 * Turns a loaded icon bitmap into a row of the compatible-app list. When the bitmap arrives, the
 * stored name and description become a new item, which is appended to the activity's adapter, and
 * the list is redrawn.
 */
package kr.co.brilarex.android.button.settings;

import android.graphics.Bitmap;

class AppIconCallback
  implements BitmapCallback
{
  final CompatibleAppActivity activity;
  private final String appName;
  private final String appDescription;

  AppIconCallback(CompatibleAppActivity paramCompatibleAppActivity, String appName, String appDescription)
  {
    this.activity = paramCompatibleAppActivity;
    this.appName = appName;
    this.appDescription = appDescription;
  }

  /**
   * The item is built disabled but with keepColour set, so its icon is not grayscaled. It is
   * appended without sorting, and a null bitmap still adds a row.
   */
  public void onBitmapLoaded(Bitmap paramBitmap)
  {
    CompatibleAppItem localCompatibleAppItem = new CompatibleAppItem(this.appName, this.appDescription, paramBitmap, false, true);
    this.activity.adapter.insertItem(-1, localCompatibleAppItem, false);
    this.activity.adapter.notifyDataSetChanged();
  }
}
