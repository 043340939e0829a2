/*
 * Splits a dotted version name into major, minor and patch numbers, with each missing part left at
 * 0, and answers simple version checks on them.
 */
package kr.co.brilarex.android.button;

import java.util.StringTokenizer;

public class Version {

	private String versionName = "";
	private int major = 0;
	private int minor = 0;
	private int patch = 0;

	public Version(String versionName) {
		// A token that is not a number throws and is caught, keeping the parts read so far, so
		// "1.x.3" gives 1.0.0.
		try {
			this.versionName = versionName;
			StringTokenizer tokens = new StringTokenizer(versionName, ".");
			if (tokens.hasMoreTokens())
				major = Integer.valueOf(tokens.nextToken());
			if (tokens.hasMoreTokens())
				minor = Integer.valueOf(tokens.nextToken());
			if (tokens.hasMoreTokens())
				patch = Integer.valueOf(tokens.nextToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getVersionName() {
		return this.versionName;
	}

	/**
	 * For example, "0.6.2" passes and "0.5.9" fails.
	 */
	public boolean isVersion0_6OrLater() {
		return (major > 0)
				|| ((major == 0) && (minor > 6))
				|| ((major == 0) && (minor == 6) && (patch >= 0));
	}

	public boolean isVersionBelow2() {
		return (major < 2);
	}

	public boolean isDebugBuild() {
		return false;
	}
}
