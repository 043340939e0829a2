/*
 * Handed to MediaScannerConnection.scanFile by SavePictureTask; it keeps a reference to that task
 * and does nothing when a scan completes.
 */
package kr.co.brilarex.android.button.function;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    final SavePictureTask task;

    MediaScanListener(SavePictureTask task) {
        this.task = task;
    }

    @Override
    public void onScanCompleted(String file, Uri uri) {

    }
}
