/*
 * Turns an activity result's request code, result code and data into a list.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public interface IntentResultParser {
    ArrayList parseResults(Context context, int requestCode, int resultCode, Intent data);
}
