/*
 * Receives a photo's JPEG bytes, gives feedback by vibration or shutter sound, and hands the bytes
 * to SavePictureTask to be saved off the main thread.
 */
package kr.co.brilarex.android.button.function;

import android.hardware.Camera;

import kr.co.brilarex.android.button.AppUtils;

class PictureSaveCallback implements Camera.PictureCallback {

    final ButtonFunctionHandler functions;

    private final boolean vibrate;

    PictureSaveCallback(ButtonFunctionHandler functions, boolean vibrate) {

        this.functions = functions;
        this.vibrate = vibrate;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        // With null data there is no feedback and no save, so the camera stays open.
        if (data != null) {

            if (vibrate) {
                AppUtils.vibrate(functions.context, 100);
            }

            else {
                functions.soundPlayer.playShutter(0);
            }

            new SavePictureTask(functions).execute(new byte[][] { data });
        }
    }
}
