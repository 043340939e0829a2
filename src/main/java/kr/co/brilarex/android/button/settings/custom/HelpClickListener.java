/*
 * Opens help for one function row. An item with a subtitle fetches help by title, subtitle and
 * extra through HelpDialog.fetchHelp. An item without a subtitle passes the whole RunAction to
 * HelpDialog.showCustomHelp. Both use the adapter's context.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.view.View;

import kr.co.brilarex.android.button.settings.HelpDialog;

class HelpClickListener implements View.OnClickListener {
    final FunctionListAdapter adapter;
    private final RunAction function;

    HelpClickListener(FunctionListAdapter adapter, RunAction function) {
        this.adapter = adapter;
        this.function = function;
    }

    public void onClick(View view) {
        String subtitle = this.function.getSubtitle();
        if (subtitle != null) {
            HelpDialog.fetchHelp(this.adapter.context, this.function.getTitle(), subtitle, this.function.getExtra());
        } else {
            HelpDialog.showCustomHelp(this.adapter.context, this.function);
        }
    }
}
