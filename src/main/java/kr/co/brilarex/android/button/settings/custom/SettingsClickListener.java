/*
 * Runs a row's RunAction through RunAppActions.runAction, using the adapter's context, when that
 * row's settings button is tapped. FunctionListAdapter.getView binds one of these listeners to
 * each row.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final FunctionListAdapter adapter;
    private final RunAction function;

    SettingsClickListener(FunctionListAdapter adapter, RunAction function) {
        this.adapter = adapter;
        this.function = function;
    }

    public void onClick(View view) {
        RunAppActions.runAction(this.adapter.context, this.function);
    }
}
