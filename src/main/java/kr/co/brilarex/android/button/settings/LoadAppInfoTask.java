/*
 * Resolves one package name into a list item in the background, while a placeholder row holds its
 * place. onPreExecute adds the placeholder on the UI thread before loading starts, and
 * doInBackground calls the activity's loadAppInfo. onPostExecute then swaps the placeholder for
 * the result or drops it, and counts the task as finished.
 */
package kr.co.brilarex.android.button.settings;

import android.os.AsyncTask;

import kr.co.brilarex.android.button.R;

/**
 * One task per package. A loading placeholder stays in the list until loadAppInfo returns.
 */
class LoadAppInfoTask extends AsyncTask<String, Void, CompatibleAppItem>
{
  private CompatibleAppItem placeholderItem;
  final CompatibleAppActivity activity;

  LoadAppInfoTask(CompatibleAppActivity paramCompatibleAppActivity)
  {
    this.activity = paramCompatibleAppActivity;
  }

  protected CompatibleAppItem doInBackground(String[] paramArrayOfString)
  {
    // Only the first argument is used, so execute must be given at least one package name.
    String str = paramArrayOfString[0];
    return this.activity.loadAppInfo(str);
  }

  protected void onPostExecute(CompatibleAppItem item)
  {
    if (item != null)
      this.activity.replaceApp(item, this.placeholderItem);
    else
    {
      this.activity.adapter.removeItem(this.placeholderItem);
      this.activity.adapter.notifyDataSetChanged();
    }
    // The count is decremented for every task, whether or not it found an item. The task that
    // takes the count to zero or below ends loading.
    this.activity.pendingCount--;
    if (this.activity.pendingCount <= 0)
      this.activity.endLoading();
  }

  protected void onPreExecute()
  {
    String str = this.activity.getString(R.string.loading);
    // The placeholder has the loading title and an empty description, which is how
    // AppItemComparator recognises it.
    this.placeholderItem = new CompatibleAppItem(str, "", null, false, false);
    this.activity.adapter.insertItem(-1, this.placeholderItem, false);
    this.activity.adapter.notifyDataSetChanged();
  }
}
