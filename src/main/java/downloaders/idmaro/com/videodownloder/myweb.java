/*
 * A WebView subclass with only the layout-inflation constructor and no added behavior.
 */
package downloaders.idmaro.com.videodownloder;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of R.layout.fragmentwebview (R.id.webView1).
 */
public class myweb extends WebView {
    public myweb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
