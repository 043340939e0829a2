/*
 * Holds one installed app's package name, label and icon for the app-picker list; the fields are
 * set only in the constructor and read through getters.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.graphics.Bitmap;

class AppInfo {
	private Bitmap icon;
	private String label;
	private String packageName;

	public AppInfo(String packageName, String label, Bitmap icon) {
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
	}

	public String getLabel() {
		return this.label;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public Bitmap getIcon() {
		return this.icon;
	}
}
