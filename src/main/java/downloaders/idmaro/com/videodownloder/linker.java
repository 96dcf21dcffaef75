/*
 * The callbacks the browser page drives. MainActivity implements them, and AjaxHandler calls
 * OnreciveVideourl with a null view.
 */
package downloaders.idmaro.com.videodownloder;

import android.webkit.WebView;

/**
 * The browser page (WebActivity) reports to its host through this: the page's creation, a title
 * received, a page started or finished, a video URL found, and a YouTube link.
 */
public interface linker {
    void oncreate(WebView view);

    void OnStart(WebView view);

    void Onfinesh(WebView view);

    void OnreciveVideourl(WebView view, String url, String type, String title);

    void OnStartsite(WebView view);
}
