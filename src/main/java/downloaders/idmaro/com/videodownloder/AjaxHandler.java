/*
 * Takes video addresses from page script on a WebView bridge thread and hands each to the linker
 * on the UI thread. Each report is tagged with a title that all instances share through the static
 * title field.
 */
package downloaders.idmaro.com.videodownloder;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

/**
 * The JavaScript interface "LionBridg" of the browser. The script (script.script()) calls video
 * for each video source of a page; each is reported through the linker on the UI thread, with
 * the page title and no WebView (the bridge has none).
 * WebActivity empties title when a page finishes; the first report after that takes the title
 * the script passes, and the page's later reports keep it, so a page's report never carries the
 * last page's title.
 */
public class AjaxHandler {
    public static volatile String title = "";
    private final Activity activity;
    private final linker con;

    public AjaxHandler(Activity activity, linker con) {
        this.activity = activity;
        this.con = con;
    }

    @JavascriptInterface
    public void video(final String url, String pageTitle) {
        // Empty addresses and a handler built without an activity or linker are ignored.
        if (TextUtils.isEmpty(url) || con == null || activity == null) {
            return;
        }
        final String t;
        // The class lock makes the check and the set of the shared title one step, so two reports
        // of the same page cannot set different titles.
        synchronized (AjaxHandler.class) {
            if (TextUtils.isEmpty(title)) {
                title = pageTitle == null ? "" : pageTitle;
            }
            // Copied under the lock because title may be emptied before the Runnable runs.
            t = title;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                con.OnreciveVideourl(null, url, "normal", t);
            }
        });
    }
}
