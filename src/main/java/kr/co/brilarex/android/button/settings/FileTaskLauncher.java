package kr.co.brilarex.android.button.settings;

import android.graphics.Bitmap;

import java.io.File;

public class FileTaskLauncher {

	/**
	 * Does nothing without a bitmap or with a null or empty file name.
	 */
	public static void saveBitmap(File path, Bitmap scaledBitmap, String fileName) {
		if (scaledBitmap != null && fileName != null && fileName.length() > 0) {
			new SaveBitmapTask(path, fileName, scaledBitmap).execute();
		}
	}

	/**
	 * With a null or empty file name, no task starts and the callback is never called.
	 */
	public static void loadBitmap(File path, String fileName,
			BitmapCallback callback) {
		if (fileName != null && fileName.length() > 0) {
			new LoadBitmapTask(path, fileName, callback).execute();
		}
	}
	
}
