package kr.co.brilarex.android.button.settings;

import android.graphics.Bitmap;

import java.io.File;

public class FileTaskLauncher {

	/**
	 * Does nothing without a bitmap or with a null or empty address.
	 */
	public static void saveBitmap(File path, Bitmap scaledBitmap, String address) {
		if (scaledBitmap != null && address != null && address.length() > 0) {
			new SaveBitmapTask(path, address, scaledBitmap).execute();
		}
	}

	/**
	 * With a null or empty address, no task starts and the callback is never called.
	 */
	public static void downloadFile(File path, String address,
			BitmapCallback callback) {
		if (address != null && address.length() > 0) {
			new LoadBitmapTask(path, address, callback).execute();
		}
	}
	
}
