/*
 * Downloads the list of compatible package names from the support server off the UI thread and
 * hands it to the activity. doInBackground posts to the compatible-apps page and splits a 200
 * response into names. onPostExecute passes any names to fetchPackages; with none, it ends loading
 * and refreshes the list. A network error, a timeout, a non-200 status and an empty body all end
 * in that same empty path.
 */
package kr.co.brilarex.android.button.settings;

import android.content.Context;
import android.os.AsyncTask;

import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class FetchCompatibleAppsTask extends AsyncTask<Void, Void, String[]>
{
  final CompatibleAppActivity activity;

  FetchCompatibleAppsTask(CompatibleAppActivity paramCompatibleAppActivity)
  {
    this.activity = paramCompatibleAppActivity;
  }

  /**
   * The address of a page of the support server. SUPPORT_SERVER_URL, when set, stands in for the
   * server's base address.
   */
  static String supportUrl(Context context, String page)
  {
    // getString returns an empty string for an unset key, so the length test picks the fallback
    // base. The page name is appended directly, so a stored base needs its own trailing slash.
    String server = SettingsStore.getString(context, "SUPPORT_SERVER_URL");
    return (server.length() > 0 ? server : "http://dev.buttonvendor.example/support/") + page;
  }

  protected String[] doInBackground(Void[] paramArrayOfVoid)
  {
    String[] arrayOfString = null;
    try
    {
      DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
      HttpParams localHttpParams = localDefaultHttpClient.getParams();
      // Allows five seconds for connecting and five for waiting on data, so an unreachable server
      // fails within seconds instead of holding the task.
      HttpConnectionParams.setConnectionTimeout(localHttpParams, 5000);
      HttpConnectionParams.setSoTimeout(localHttpParams, 5000);
      HttpPost localHttpPost = new HttpPost(supportUrl(this.activity, "get_compatible_apps.php"));
      HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpPost);
      StatusLine localStatusLine = localHttpResponse.getStatusLine();
      int i = localStatusLine.getStatusCode();
      if (i == 200)
      {
        // Response body is a comma-separated list of package names
        String responseBody = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8").trim();
        // StringTokenizer skips empty tokens, so "a,,b" yields two names. An empty body yields
        // none and leaves the result null.
        StringTokenizer localStringTokenizer = new StringTokenizer(responseBody, ",");
        int j = localStringTokenizer.countTokens();
        if (j > 0)
        {
          arrayOfString = new String[j];
          // Each name is trimmed again, so "a, b ,c" gives "a", "b" and "c".
          for (int k = 0; k < j; k++)
          {
            arrayOfString[k] = localStringTokenizer.nextToken().trim();
          }
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return arrayOfString;
  }

  protected void onPostExecute(String[] paramArrayOfString)
  {
    // When names exist, ending the loading state is left to fetchPackages rather than done here.
    if ((paramArrayOfString != null) && (paramArrayOfString.length > 0))
    {
      this.activity.fetchPackages(paramArrayOfString);
      return;
    }
    this.activity.endLoading();
    this.activity.adapter.notifyDataSetChanged();
  }
}
