/*
 * A single action run against a supplied Context, with no result.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.content.Context;

public interface ContextAction {
    void perform(Context context);
}
