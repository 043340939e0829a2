/*
 * Logging helpers that write to Android's log under the tag BUTTON, plus a hex formatter for byte
 * arrays.
 */
package kr.co.brilarex.android.button.ble;

import android.util.Log;

public class BleLog {

    /**
     * Each byte takes three characters, two hex digits and a separator, so {0x0A, 0xFF} gives "0A
     * FF " with a trailing space. With the flag set, every eighth byte is followed by '|' instead.
     * An empty array gives an empty string, and a null array throws.
     */
    public static String toHexString(byte[] value, boolean separateEveryEigthByte) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[value.length * 3];

        for (int j = 0; j < value.length; j++) {
            int v = value[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];

            if (j % 8 == 7 && separateEveryEigthByte)
                hexChars[j * 3 + 2] = '|';
            else
                hexChars[j * 3 + 2] = ' ';
        }

        return new String(hexChars);
    }

    public static void logDebug(String msg) {
        Log.d("BUTTON", msg);
    }

    public static void logBytes(String preComment, byte[] data) {
        BleLog.logDebug(preComment + BleLog.toHexString(data, true));
    }

    public static void logWarning(String msg) {
        Log.w("BUTTON", msg);
    }

    public static void logError(String msg) {
        Log.e("BUTTON", msg);
    }
}
