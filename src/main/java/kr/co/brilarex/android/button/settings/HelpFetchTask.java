/*
 * doInBackground posts the app package, the button name and the language as a UTF-8 form to
 * get_help.php on the support server, with a new DefaultHttpClient on each run. onPostExecute then
 * opens HelpDialog on the UI thread with the trimmed reply. All inputs are fixed at construction,
 * so one task serves one help request, and an AsyncTask instance can run only once.
 */
package kr.co.brilarex.android.button.settings;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the help text of one button of an app from the support server, in the language of
 * HelpDialog.currentLanguage, and shows it under the given title. The server answers with the text
 * itself.
 */
class HelpFetchTask extends AsyncTask<Void, Void, String>
{
  private final Context context;
  private final String packageName;
  private final String button;
  private final String title;

  HelpFetchTask(Context context, String packageName, String button, String title)
  {
    this.context = context;
    this.packageName = packageName;
    this.button = button;
    this.title = title;
  }

  /**
   * Returns null on a non-200 status or a network error. Connect and read timeouts are each 5000
   * ms, as for the compatible-app list.
   */
  protected String doInBackground(Void[] paramArrayOfVoid)
  {
    String text = null;
    try
    {
      DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
      HttpParams localHttpParams = localDefaultHttpClient.getParams();
      HttpConnectionParams.setConnectionTimeout(localHttpParams, 5000);
      HttpConnectionParams.setSoTimeout(localHttpParams, 5000);
      // FetchCompatibleAppsTask.supportUrl builds the URL, so both tasks reach the same server.
      HttpPost localHttpPost = new HttpPost(FetchCompatibleAppsTask.supportUrl(this.context, "get_help.php"));
      List<NameValuePair> values = new ArrayList<NameValuePair>();
      values.add(new BasicNameValuePair("package", this.packageName));
      values.add(new BasicNameValuePair("button", this.button));
      // Read when the request is built, so a language change between construction and execution is
      // picked up.
      values.add(new BasicNameValuePair("language", HelpDialog.currentLanguage(this.context)));
      // UTF-8 is given explicitly because the entity otherwise defaults to ISO-8859-1, which
      // cannot encode non-Latin names.
      localHttpPost.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
      HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpPost);
      if (localHttpResponse.getStatusLine().getStatusCode() == 200)
      {
        // trim removes surrounding whitespace such as a trailing newline; a reply of only
        // whitespace becomes empty, and then nothing is shown.
        text = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8").trim();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return text;
  }

  /**
   * Nothing is shown when no text came back; fetchHelp has already warned when offline.
   */
  protected void onPostExecute(String text)
  {
    if ((text != null) && (text.length() > 0))
    {
      HelpDialog.showDialog(this.context, this.title, text);
    }
  }
}
