/*
 * Reads a bitmap from a named file in a given directory off the UI thread and hands it to a
 * BitmapCallback on the UI thread.
 */
package kr.co.brilarex.android.button.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap>
{
  private final File file;
  private final BitmapCallback listener;
  private final String fileName;

  LoadBitmapTask(File paramFile, String paramString, BitmapCallback paramBitmapCallback)
  {
    this.file = paramFile;
    this.fileName = paramString;
    this.listener = paramBitmapCallback;
  }

  protected Bitmap doInBackground(Void[] paramArrayOfVoid)
  {
    Bitmap localBitmap = null;
    try
    {
      File localFile = new File(this.file, this.fileName);
      // A missing file, a file decodeFile cannot read (for which it returns null), or an exception
      // all give a null bitmap, which is still delivered.
      if (localFile.exists())
        localBitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
      return localBitmap;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localBitmap;
  }

  protected void onPostExecute(Bitmap paramBitmap)
  {
    // With a null listener, the result is dropped.
    if (this.listener != null)
      this.listener.onBitmapLoaded(paramBitmap);
  }
}
