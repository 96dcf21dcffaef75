/*
 * Provides a javascript: URL that, once loaded into a page, sends each distinct non-blob video
 * address to the bridge.
 */
package downloaders.idmaro.com.videodownloder;

/**
 * The script WebActivity loads into each finished page. It finds the page's video sources (the
 * video elements and their source children), each address once, and hands each with the page
 * title to the bridge "LionBridg" (AjaxHandler.video).
 */
public class script {
    public static String script() {
        // Returns at once when the bridge is missing. blob: addresses are skipped, and the seen
        // map stops an address from going out twice in one run.
        return "javascript:(function(){"
                + "if(typeof LionBridg==='undefined')return;"
                + "var seen={},v=document.getElementsByTagName('video');"
                + "function send(u){if(u&&!seen[u]&&u.indexOf('blob:')!==0){seen[u]=1;LionBridg.video(u,document.title||'');}}"
                + "for(var i=0;i<v.length;i++){send(v[i].currentSrc);send(v[i].src);"
                + "var s=v[i].getElementsByTagName('source');"
                + "for(var j=0;j<s.length;j++){send(s[j].src);}}"
                + "})()";
    }
}
