/*
 * Hosts the pages and turns browser reports into calls on the shared downloads adapter in utls.
 * Those calls do nothing until ItemFragment has set utls.adapter. The static show flag follows
 * onResume and onPause, and onDestroy releases the adapter's tasks.
 */
package downloaders.idmaro.com.videodownloder;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * The launcher: the tab strip over a ViewPager with the Downloads and Browser pages, and the
 * linker the browser reports to. A reported video URL becomes a download named after the page
 * title; a YouTube link asks the downloads adapter for that video's qualities.
 */
public class MainActivity extends AppCompatActivity implements linker {
    /** True while the activity is shown; the adapters refresh their lists only then. */
    public static boolean show;
    private TestPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adapter = new TestPagerAdapter(getSupportFragmentManager(), this);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Must come before the indicator below, which reads each tab's text and icon from the
        // pager's adapter.
        pager.setAdapter(adapter);
        ((TabIndicator) findViewById(R.id.tabs)).setViewPager(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static, so it stays with the class rather than with one activity instance.
        show = true;
    }

    @Override
    protected void onPause() {
        show = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (utls.adapter != null) {
            // Released while this activity still exists, since the adapter was built with it.
            utls.adapter.releaseTask();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        WebView browser = adapter.getbrowser();
        if (browser != null && browser.canGoBack()) {
            // Back walks the browser's history first; only when there is none does it close the
            // activity.
            browser.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void oncreate(WebView view) {
    }

    @Override
    public void OnStart(WebView view) {
    }

    @Override
    public void Onfinesh(WebView view) {
    }

    @Override
    public void OnreciveVideourl(WebView view, String url, String type, String title) {
        if (utls.adapter != null) {
            // Without a title the URL itself becomes the download name.
            utls.adapter.AddNewDownload(TextUtils.isEmpty(title) ? url : title, url, 6, true, "mp4", false);
        }
    }

    /** The link being opened is the tapped anchor when there is one, else the page's own URL. */
    @Override
    public void OnStartsite(WebView view) {
        if (utls.adapter == null) {
            return;
        }
        String url = view.getUrl();
        WebView.HitTestResult hit = view.getHitTestResult();
        // Only an anchor or image-anchor hit whose target contains the text "youtube" replaces the
        // page URL; any other hit keeps the page's own URL.
        if (hit != null && hit.getExtra() != null && (hit.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && hit.getExtra().contains("youtube")) {
            url = hit.getExtra();
        }
        if (url != null) {
            String title = view.getTitle();
            // A page without a title is named "video".
            utls.adapter.AddVediovimio(url, TextUtils.isEmpty(title) ? "video" : title, "Y");
        }
    }
}
