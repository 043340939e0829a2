/*
 * Receives the result of an asynchronous bitmap load, which LoadBitmapTask delivers even when it
 * is null.
 */
package kr.co.brilarex.android.button.settings;

import android.graphics.Bitmap;

public interface BitmapCallback
{
  public abstract void onBitmapLoaded(Bitmap paramBitmap);
}
