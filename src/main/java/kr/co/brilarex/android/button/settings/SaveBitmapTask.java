/*
 * Writes a bitmap as PNG to a named file in a given directory off the UI thread, replacing any
 * existing file. The task returns nothing and reports no result, so callers cannot tell whether
 * the write succeeded.
 */
package kr.co.brilarex.android.button.settings;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveBitmapTask extends AsyncTask<Void, Void, Void>
{
  private final Bitmap bitmap;
  private final File file;
  private final String fileName;

  SaveBitmapTask(File paramFile, String paramString, Bitmap paramBitmap)
  {
    this.file = paramFile;
    this.fileName = paramString;
    this.bitmap = paramBitmap;
  }

  protected Void doInBackground(Void[] paramArrayOfVoid)
  {
    FileOutputStream localFileOutputStream = null;
    try
    {
      File localFile = new File(this.file, this.fileName);
      // The old file is deleted first so that createNewFile can succeed. If creation still fails,
      // the task returns without writing.
      if (localFile.exists())
        localFile.delete();
      boolean bool = localFile.createNewFile();
      if (!bool)
        return null;
      localFileOutputStream = new FileOutputStream(localFile);
      Bitmap.CompressFormat localCompressFormat = Bitmap.CompressFormat.PNG;
      // PNG is lossless, so the quality value of 100 has no effect.
      this.bitmap.compress(localCompressFormat, 100, localFileOutputStream);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      // The finally block runs on every path, including the early return, where the stream is
      // still null and closing is skipped.
      if (localFileOutputStream != null)
      {
        try
        {
          localFileOutputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
    return null;
  }
}
