/*
 * Tells whether a package name equals this app's own package; a null name throws
 * NullPointerException.
 */
package kr.co.brilarex.android.button;

public class PackageNameChecker
{
    public static boolean isAppPackage(String packageName)
    {
        return packageName.equals("kr.co.brilarex.android.button");
    }
}
