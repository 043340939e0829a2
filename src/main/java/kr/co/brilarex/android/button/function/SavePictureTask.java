/*
 * Saves one photo's JPEG bytes off the main thread, then finishes on the main thread.
 * doInBackground writes the bytes to a timestamped .jpg in a subfolder of the public Pictures
 * directory, has AppUtils correct its orientation, and returns the file, or null on failure.
 * onPostExecute then queues a media scan for a saved file and closes the handler's camera in
 * either case.
 */
package kr.co.brilarex.android.button.function;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.brilarex.android.button.AppUtils;

class SavePictureTask extends AsyncTask<Object, Void, File> {

    final ButtonFunctionHandler functions;

    SavePictureTask(ButtonFunctionHandler functions) {
        this.functions = functions;
    }

    protected File saveJpeg(byte[]... params) {

        FileOutputStream fos = null;

        try {

            if (params != null) {

                // Only the first array is written. A file that already has the same timestamp name
                // is replaced.
                if (params[0] != null) {

                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                                  + File.separator + "CODA Button";

                    File dir = new File(path);
                    dir.mkdirs();

                    String name = AppUtils.getTimestamp(functions.context) + ".jpg";
                    File file = new File(dir, name);

                    if (file.exists()) {
                        file.delete();
                    }

                    fos = new FileOutputStream(file.getPath());

                    fos.write(params[0]);

                    fos.close();

                    AppUtils.fixImageOrientation(file);

                    return file;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (fos != null) {

                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    protected void scanAndFinish(File file) {

        if (file != null) {

            MediaScannerConnection.scanFile(functions.context,
                    new String[] { file.getPath() }, null, new MediaScanListener(this));
        }

        // Runs even when saving failed, so the camera opened for the photo is released.
        functions.stopCamera();
    }

    @Override
    protected File doInBackground(Object... params) {
        // The cast holds because PictureSaveCallback passes a byte[][], which arrives as the
        // varargs array itself.
        return saveJpeg((byte[][]) params);
    }

    @Override
    protected void onPostExecute(File result) {
        scanAndFinish(result);
    }
}
