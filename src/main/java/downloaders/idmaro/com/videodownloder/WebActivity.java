/*
 * Hosts an embedded browser inside a Fragment and reports its events to a linker. The linker comes
 * from Setconnection, which has to run before onCreateView, because the AjaxHandler and the
 * oncreate notice take con at that point. onCreateView configures the WebView, attaches a chrome
 * client for progress, titles and dialogs, and a view client for page loads and link checks, then
 * loads the start page. getbrowser hands the view to the pager.
 */
package downloaders.idmaro.com.videodownloder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class WebActivity extends Fragment implements View.OnClickListener {
    private myweb browser;
    private AjaxHandler ajaxHandler;
    private linker con;
    private ProgressBar progressBar;
    private RelativeLayout rootLayout;


    private WebChromeClient.CustomViewCallback myCallBack = null;
    private WebChromeClient mWebChromeClient;
    private String url;
    private String img;
    private FloatingActionButton mFab;
    private boolean shows=false;
    public WebActivity() {
        // Required empty public constructor
    }




    @Override
    public void onPause() {
        super.onPause();
        // Pause the web view through reflection, ignoring any failure
        try {
            WebView.class.getMethod("onPause").invoke(browser);
        } catch (Exception ignored) {}
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mWebChromeClient != null) {
            mWebChromeClient.onHideCustomView();
        }
        browser.onResume();
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmentwebview, container, false);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root);
        browser = (myweb) rootView.findViewById(R.id.webView1);
        // JavaScript must be on for the injected script and the JavaScript interface below to
        // work.
        browser.getSettings().setJavaScriptEnabled(true);
        // With multiple windows supported, requests for a new window are routed to onCreateWindow
        // instead of replacing the current page.
        browser.getSettings().setSupportMultipleWindows(true);
        browser.getSettings().setAllowFileAccess(true);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from HONEYCOMB on; it hides the on-screen zoom
        // buttons while pinch zoom stays enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            browser.getSettings().setDisplayZoomControls(false);
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        mWebChromeClient = new WebChromeClient() {
            private CustomViewCallback mCustomViewCallback;

            // Both branches return true without sending resultMsg, so no new WebView is handed
            // back and a page's request for a new window opens nothing.
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                if (isDialog){
                    return true;
                }
                else {
                    return true;
                }
            }

            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                // No dialog is shown, so the page's confirm is answered as cancelled.
                result.cancel();
                return true;
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only a non-empty title counts, and only when a linker has been set, so pages
                // without a title never call OnStart.
                if (!TextUtils.isEmpty(title)&&con!=null) {
                    con.OnStart(view);
                }
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // At 100 or above, the bar is reset to 0 and hidden; a value such as 40 keeps it
                // visible at 40.
                if (newProgress >= 100) {
                    WebActivity.this.progressBar.setProgress(0);
                    WebActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    WebActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
            }

        };

        // The handler keeps the linker that con holds right now, so a later Setconnection does not
        // reach it.
        ajaxHandler = new AjaxHandler(getActivity(),con);
        // Page scripts call into ajaxHandler through a global object with this name.
        browser.addJavascriptInterface(ajaxHandler, "LionBridg");
        browser.setWebChromeClient(mWebChromeClient);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears the shared static title for the new page before the script is injected
                // into it.
                AjaxHandler.title = "";
                // Whatever script.script() returns is loaded into the finished page through
                // loadUrl.
                view.loadUrl(script.script());
                if (con!=null) {
                    con.Onfinesh(view);
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (con!=null) {
                    con.Onfinesh(view);
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView never loads intent: links.
                if (url.startsWith("intent:")) {
                    return true;
                } else {
                    // Any URL containing ".mp4" is reported as a "normal" video with the current
                    // title, and the page still loads it unless the YouTube check below blocks it.
                    if (con != null &&url.contains(".mp4")) {
                            con.OnreciveVideourl(view, url, "normal", view.getTitle());
                    }
                    if ((url.contains("youtube"))) {
                        String youtubeSupport=WebActivity.this.getResources().getString(R.string.hello_world);
                        // When the hello_world string resource is "1", YouTube links are reported
                        // through OnStartsite and load normally; any other value shows a toast and
                        // blocks the load.
                        if(youtubeSupport.equals("1")){
                            con.OnStartsite(view);
                        }
                        else
                        {
                            Toast.makeText(view.getContext(),"Youtube Not Support For Its TermsService(TOS) please select other sites.", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    // False lets the WebView load the URL itself.
                    return false;
                }

            }
        });
        browser.loadUrl("http://www.google.com");
        // The linker only hears of the new browser if it was set before the view was created.
        if(con!=null) {
            con.oncreate(browser);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * Stores the linker used by later callbacks; it must be set before onCreateView for the
     * AjaxHandler to receive it.
     */
    public void Setconnection(linker c){
        con =c;
    }
    /**
     * Null until onCreateView has run.
     */
    public WebView getbrowser(){
        return browser;
    }

}
