/*
 * Opens the help text for one compatible-app row through HelpDialog, using the adapter's context
 * and the title and description captured when the row was bound.
 */
package kr.co.brilarex.android.button.settings;

import android.view.View;

class HelpClickListener implements View.OnClickListener
{
  final CompatibleAppAdapter adapter;
  private final String name;
  private final String description;

  HelpClickListener(CompatibleAppAdapter adapter, String name, String description)
  {
    this.adapter = adapter;
    this.name = name;
    this.description = description;
  }

  public void onClick(View paramView)
  {
	  HelpDialog.fetchHelp(this.adapter.context, this.name, this.description, "0");
  }
}
