/*
 * Builds a settings screen of apps that handle the button's device broadcast, with installed
 * receivers first and store entries after them. Store entries are saved in SettingsStore as a
 * "|pkg:title" string, and their icons are cached by package name. When no load is running,
 * onResume refreshes from the store if one is due, then rebuilds the list from installed apps and
 * the saved entries. A refresh clears the saved list and starts FetchCompatibleAppsTask.
 * fetchPackages starts one LoadAppInfoTask per unlisted package, and loadAppInfo scrapes a store
 * page into an item. beginLoading and endLoading guard all of this with the loading flag and the
 * progress overlay.
 */
package kr.co.brilarex.android.button.settings;

import net.htmlparser.jericho.Config;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.LoggerProvider;
import net.htmlparser.jericho.Source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import kr.co.brilarex.android.button.AppUtils;
import kr.co.brilarex.android.button.PackageNameChecker;
import kr.co.brilarex.android.button.ProgressOverlayDialog;
import kr.co.brilarex.android.button.R;

/**
 * Lists apps that receive the "kr.co.brilarex.android.button.DEVICE" broadcast, followed by entries
 * loaded from the store. Installed apps always occupy the front of appList.
 */
public class CompatibleAppActivity extends Activity {
    Context context;
    private PackageManager packageManager;
    /**
     * Number of leading appList entries that are installed apps; the trimming loops only remove
     * entries past this index.
     */
    int installedCount = 0;
    /**
     * Read from the launching intent; it prefixes the settings key that holds the package chosen
     * for that device.
     */
    String address;
    ArrayList appList;
    private ListView listView;
    CompatibleAppAdapter adapter;

    /**
     * While set, onResume skips both the refresh check and the list rebuild, and beginLoading
     * refuses a second fetch.
     */
    private boolean loading = false;
    /**
     * Packages from the latest fetchPackages batch still outstanding; the already-listed path
     * counts it down and ends loading at zero.
     */
    int pendingCount = 0;

    /**
     * Returns the text of the first div whose class attribute is exactly document-title and that
     * has content. A div with several classes does not match. Any parse error yields null.
     */
    private String parseTitle(Source element) {
        String title = null;
        try {
            List elementList = element.getAllElements("div");
            int size = elementList.size();
            for (int i = 0; i < size; i++) {
                Element tag = (Element) elementList.get(i);
                String value = tag.getAttributeValue("class");
                if (value != null && value.equals(APPSTORE_TAG_DOC_TITLE)
                        && tag.getContent() != null) {
                    title = tag.getTextExtractor().toString();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * On the first visit the one-time flag is set only if the refresh could start, so an offline
     * first visit tries again next time. Later visits refresh once more than ONE_WEEK has passed
     * since the saved time. A stored -1 only writes a new timestamp, which defers the next refresh
     * by a week.
     */
    private void checkWeeklyRefresh() {
        final boolean refreshOnce = SettingsStore.getBoolean(context,
                "COMPATIBLE_APP_REFRESH_ONCE");
        if (!refreshOnce) {
            if (refreshFromStore()) {
                SettingsStore.putBoolean(context,
                        "COMPATIBLE_APP_REFRESH_ONCE", true);
            }
        } else {
            final long time = SettingsStore
                    .getLong(
                            context,
                            "COMPATIBLE_APP_CURRENT_TIME_TO_REFRESH_EVERY_WEEK");
            if (time != -1) {
                final long gap = System.currentTimeMillis() - time; // 체크 시간 차이
                // 일주일 차이가 나면 새로고침 실행
                if (gap > ONE_WEEK) {
                    refreshFromStore();
                }
            } else {
                saveRefreshTime();
            }
        }
    }

    /**
     * Caches the icon under the package name, then rewrites the saved string, updating the title
     * of a matching package or appending a new one. For example, "|a:A|b:B" with package b titled
     * Bee becomes "|a:A|b:Bee", and with package c titled C becomes "|a:A|b:B|c:C". The package
     * name comes from getDescription.
     */
    private void saveAppEntry(CompatibleAppItem caiItem) {
        try {
            if (caiItem != null) {
                final String title = caiItem.getTitle();
                final String pkgName = caiItem.getDescription();
                FileTaskLauncher.saveBitmap(getCacheDir(), caiItem.getIcon(),
                        pkgName);

                String saved = SettingsStore.getString(context,
                        "COMPATIBLE_APP_LIST");
                if (saved != null && saved.length() > 0) {
                    boolean updated = false;
                    StringTokenizer st = new StringTokenizer(saved, "|");
                    saved = new String("");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        // Splitting with limit 2 keeps any colons inside the title. A token with
                        // no colon makes savedItem[1] throw, and the catch then skips the save.
                        String savedItem[] = token.split(":", 2);
                        if (savedItem[0].equals(pkgName)) {
                            savedItem[1] = title;
                            updated = true;
                        }
                        saved += "|" + savedItem[0] + ":" + savedItem[1];
                    }
                    if (!updated) {
                        saved += "|" + pkgName + ":" + title;
                    }
                } else {
                    saved = new String("|" + pkgName + ":" + title);
                }
                SettingsStore.putString(context,
                        "COMPATIBLE_APP_LIST", saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts newCAI where oldCAI was, and saves it, but only when newCAI has a package name not
     * already listed; otherwise the list is left untouched.
     */
    final void replaceApp(CompatibleAppItem newCAI, CompatibleAppItem oldCAI) {
        if (newCAI != null) {
            final String pkgName = newCAI.getDescription();
            if (pkgName != null && pkgName.length() > 0
                    && !containsPackage(pkgName)) {
                // The index is read before removeItem, because the position is lost once the item
                // is gone; a -1 from indexOf is passed on to insertItem as is.
                final int inx = appList.indexOf(oldCAI);
                adapter.removeItem(oldCAI);
                adapter.insertItem(inx, newCAI, false);
                adapter.notifyDataSetChanged();
                saveAppEntry(newCAI);
            }
        }
    }

    /**
     * Sets pendingCount to the whole batch, starts a task for each unlisted package, and counts
     * listed ones down at once. If every name is already listed, the last decrement reaches zero
     * and ends loading. A null or empty array leaves loading as it was.
     */
    void fetchPackages(String packageNames[]) {
        if (packageNames != null && packageNames.length > 0) {
            pendingCount = packageNames.length;
            for (String pkgName : packageNames) {
                if (!containsPackage(pkgName)) {
                    final LoadAppInfoTask loadAppInfoTask = new LoadAppInfoTask(
                            this);
                    loadAppInfoTask.execute(pkgName);
                } else {
                    pendingCount--;
                    if (pendingCount <= 0) {
                        endLoading();
                    }
                }
            }
        }
    }

    /**
     * Linear scan comparing pkgName with each item's description; a null or empty name on either
     * side never matches.
     */
    private boolean containsPackage(String pkgName) {
        if (pkgName != null && pkgName.length() > 0) {
            for (Object obj : appList) {
                CompatibleAppItem item = (CompatibleAppItem) obj;
                String itemPkgName = item.getDescription();
                if (itemPkgName != null && itemPkgName.length() > 0) {
                    if (pkgName.equals(itemPkgName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Downloads the src of the first img whose class is exactly cover-image. When
     * AppUtils.isSdkVersion18() is true the image goes through a temporary cache file; otherwise
     * it is decoded straight from the stream.
     */
    private Bitmap parseCoverImage(Source element) {
        Bitmap bitmap = null;
        try {
            List elementList = element.getAllElements("img");
            int size = elementList.size();
            for (int i = 0; i < size; i++) {
                Element tag = (Element) elementList.get(i);
                String value = tag.getAttributeValue("class");
                if (value != null && value.equals(APPSTORE_TAG_COVER_IMAGE)) {
                    final String coverURL = tag.getAttributeValue("src");
                    if (AppUtils.isSdkVersion18()) {
                        bitmap = downloadBitmapToCache(coverURL);
                    } else {
                        bitmap = downloadBitmap(coverURL);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds the page URL from the store base, the package and the default locale language. For
     * package x.y and language ko, the base is followed by x.y&hl=ko&lr=lang_ko. The page is
     * fetched and parsed with Jericho. An empty name or any exception gives null. A page without
     * the expected tags still gives an item, with a null title or icon.
     */
    CompatibleAppItem loadAppInfo(String pkgName) {
        try {
            if (pkgName != null && pkgName.length() > 0) {
                final String language = Locale.getDefault().getLanguage();
                // APP_STORE_URL, when set, stands in for GOOGLE_MARKET_URL.
                final String store = SettingsStore.getString(context, "APP_STORE_URL");
                final URL url = new URL((store.length() > 0 ? store : GOOGLE_MARKET_URL) + pkgName + "&hl="
                        + language + "&lr=lang_" + language);
                final Source element = new Source(url);
                String title = null;
                Bitmap bitmap = null;
                if (element != null) {
                    title = parseTitle(element);
                    bitmap = parseCoverImage(element);
                }
                return new CompatibleAppItem(title, pkgName, bitmap, false,
                        false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the response stream directly; an empty url, a failed connection or undecodable data
     * leaves the result null.
     */
    private Bitmap downloadBitmap(String url) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            if (url != null && url.length() > 0) {
                final URL u = new URL(url);
                final HttpURLConnection conn = (HttpURLConnection) u
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Copies the response into the fixed file "temp" in the cache directory and decodes from that
     * file. Any earlier copy is deleted first, and finally deletes the file whether or not
     * decoding worked.
     */
    private Bitmap downloadBitmapToCache(String url) {
        InputStream is = null;
        OutputStream os = null;
        File cacheFile = null;
        Bitmap bitmap = null;

        try {
            if (url != null && url.length() > 0) {
                final HttpURLConnection conn = (HttpURLConnection) new URL(url)
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                cacheFile = new File(getCacheDir(), "temp");
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                os = new FileOutputStream(cacheFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                }
                // Closed before decoding so all bytes are written to the file; the second close in
                // finally has no further effect.
                os.close();

                bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
            }
        }

        return bitmap;
    }

    /**
     * Returns true whenever the network is connected, even if fetchStoreInfo then finds a load
     * already running. The saved list is cleared first, so store entries come only from the new
     * fetch. When offline it shows a toast and changes nothing.
     */
    private boolean refreshFromStore() {
        boolean result = false;
        if (AppUtils.isNetworkConnected(context)) {
            saveRefreshTime();
            clearCompatibleList();
            fetchStoreInfo();
            result = true;
        } else {
            AppUtils.showToast(context, getString(R.string.check_network));
        }
        return result;
    }

    private void saveRefreshTime() {
        SettingsStore.putLong(context,
                "COMPATIBLE_APP_CURRENT_TIME_TO_REFRESH_EVERY_WEEK",
                System.currentTimeMillis());
    }

    private void clearCompatibleList() {
        SettingsStore.putString(context, "COMPATIBLE_APP_LIST",
                null);
    }

    /**
     * 86400 s × 7 × 1000 = 604,800,000 ms, computed in int arithmetic, which holds it without
     * overflow.
     */
    private static final long ONE_WEEK = 86400 * 7 * 1000;
    static final String GOOGLE_MARKET_URL = "https://play.google.com/store/apps/details?id=";
    private static final String APPSTORE_TAG_DOC_TITLE = "document-title";
    private static final String APPSTORE_TAG_COVER_IMAGE = "cover-image";

    /**
     * Must run before any method touches appList or adapter. It also turns off Jericho logging and
     * reads the device address from the intent.
     */
    private void initViews() {
        Config.LoggerProvider = LoggerProvider.DISABLED;
        context = this;
        packageManager = getPackageManager();

        address = getIntent().getStringExtra("extra_address");

        listView = (ListView) findViewById(R.id.listview_compatible_app);
        appList = new ArrayList();
        adapter = new CompatibleAppAdapter(context, appList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CompatibleAppItemClickListener(this));
    }

    /**
     * Installed apps are loaded first so that installedCount is set before loadSavedApps trims the
     * list after that point.
     */
    private void refreshList() {
        loadInstalledApps();
        loadSavedApps();
    }

    /**
     * Lists receivers of the device broadcast, skipping packages for which
     * PackageNameChecker.isAppPackage is true. The package saved under address + "_COMPATIBLE_APP"
     * is marked as selected.
     */
    private void loadInstalledApps() {
        try {
            appList.clear();
            final String selectedApp = SettingsStore.getString(context,
                    address + "_COMPATIBLE_APP");

            final Intent intent = new Intent("kr.co.brilarex.android.button.DEVICE");
            final List<ResolveInfo> list = packageManager
                    .queryBroadcastReceivers(intent, 0);
            final int size = list.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    final ResolveInfo ri = list.get(i);
                    final String pkgName = ri.activityInfo.packageName;
                    if (!PackageNameChecker.isAppPackage(pkgName)) {
                        final ApplicationInfo ai = ri.activityInfo.applicationInfo;
                        final String label = packageManager.getApplicationLabel(
                                ai).toString();
                        final Bitmap icon = AppUtils.drawableToBitmap(ri
                                .loadIcon(packageManager));
                        final CompatibleAppItem installedAppItem = new CompatibleAppItem(
                                label, pkgName, icon, true, false);
                        if (pkgName.equals(selectedApp)) {
                            installedAppItem.setSelected(true);
                        }
                        adapter.insertItem(-1, installedAppItem, true);
                    }
                }
            }
            // Read after the inserts; since appList was cleared at the start, the count covers
            // installed entries only.
            installedCount = adapter.getCount();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without side effects when a load is already running, so callers start work
     * only on true.
     */
    private boolean beginLoading() {
        boolean result = false;
        if (!loading) {
            result = true;
            loading = true;
            ProgressOverlayDialog.setVisible(context, true, null, false);
        }
        return result;
    }

    final void endLoading() {
        ProgressOverlayDialog.setVisible(null, false, null, false);
        loading = false;
    }

    private boolean isLoading() {
        return loading;
    }

    private void fetchStoreInfo() {
        try {
            if (beginLoading()) {
                // Removes from the end backward so the indexes stay valid: with 5 entries and
                // installedCount 2, indexes 4, 3 and 2 are removed.
                for (int i = adapter.getCount(); i > installedCount; i--) {
                    appList.remove(i - 1);
                }
                adapter.notifyDataSetChanged();
                new FetchCompatibleAppsTask(this).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the list back to installed entries, then asks FileTaskLauncher for the cached icon of
     * each saved package not yet listed. Each request carries an AppIconCallback with the saved
     * title; installed packages are skipped through containsPackage.
     */
    private void loadSavedApps() {
        try {
            for (int i = adapter.getCount(); i > installedCount; i--) {
                appList.remove(i - 1);
            }
            String saved = SettingsStore.getString(context,
                    "COMPATIBLE_APP_LIST");
            if (saved != null && saved.length() > 0) {
                StringTokenizer st = new StringTokenizer(saved, "|");
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    String item[] = token.split(":", 2);
                    String pkgName = item[0];
                    String title = item[1];
                    if (!containsPackage(pkgName)) {
                        FileTaskLauncher.loadBitmap(getCacheDir(), pkgName,
                                new AppIconCallback(this, title, pkgName));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compatible_app);
        initViews();
        setTitle(getString(R.string.settings_checkbox_title_compatible_app));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.compatible_app, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Later getIntent calls see the new intent, but address was read in onCreate and is not
        // read again here.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.compatible_app_refresh:
            // A manual refresh ignores the weekly schedule but still needs a network connection.
            refreshFromStore();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;

        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while a load is running, so returning to the screen does not rebuild appList
        // while tasks are still filling it.
        if (!isLoading()) {
            checkWeeklyRefresh();
            refreshList();
        }
    }
}
