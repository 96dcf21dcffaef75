package downloaders.idmaro.com.videodownloder.dummy;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class resolver {
    private static String RateBypassFlag = "ratebypass";
    private static String SignatureQuery = "signature";
    private static int CorrectSignatureLength = 81;
    /**
     * Takes the text after "?video_id=" up to the next '&' or the end. For example,
     * "watch?video_id=abc&t=1" gives "abc".
     */
    public static String GetId(String url) {
        String  Url = url.substring(url.indexOf("?video_id=") + 10);
        return utlis.GetTextbetween(Url,"","&");
    }


    /**
     * url is the get_video_info URL of the video. Its watch page gives the player config (args) and
     * the player script version; each stream's scrambled "s" is deciphered and added as signature,
     * and ratebypass=yes is added where missing. VedioTitle is used when args has no title.
     */
    public static List<VideoData> DownloadWebPagefex(String url, String VedioTitle, String len) {
        List<VideoData> videos = new ArrayList<VideoData>();
        String Id = GetId(url);
        String page = DownloadPage("http://www.youtube.com/watch?v=" + Id);
        JSONObject json;
        String jsVersion;
        try {
            json = new JSONObject(utlis.GetTextbetween(page, "ytplayer.config = ", ";ytplayer.load"));
            jsVersion = utlis.GetTextbetween(json.getJSONObject("assets").getString("js"), "player-", "/");
        } catch (JSONException e) {
            e.printStackTrace();
            return videos;
        }
        String title = GetVideoTitle(json);
        if (title.length() == 0)
            title = VedioTitle;
        for (String stream : (GetStreamMap(json) + "," + GetAdaptiveStreamMap(json)).split(",")) {
            Map<String, String> m = parseQueryString(stream);
            if (m.get("url") == null)
                continue;
            String Url = URLDecoder.decode(m.get("url"));
            if (!Url.contains(SignatureQuery)) {
                if (m.get("s") != null)
                    Url = Url + "&" + SignatureQuery + "=" + GetDecipheredSignature(jsVersion, URLDecoder.decode(m.get("s")));
                else if (m.get("sig") != null)
                    Url = Url + "&" + SignatureQuery + "=" + URLDecoder.decode(m.get("sig"));
            }
            if (!Url.contains(RateBypassFlag))
                Url = Url + "&" + RateBypassFlag + "=yes";
            VideoData req = new VideoData();
            req.VedioTitle = title;
            req.DownloadUrl = Url;
            videos.add(req);
        }
        return videos;
    }


    /**
     * Returns "" when args or adaptive_fmts is missing. The other getters below do the same.
     */
    private static String GetAdaptiveStreamMap(JSONObject json) {
        String result  = "";
        try {
            result= json.getJSONObject("args").getString("adaptive_fmts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  result;

    }

    /**
     * Signatures of length CorrectSignatureLength are returned as is. Any other length goes
     * through dischiper with jsVersion.
     */
    private static String GetDecipheredSignature(String jsVersion, String signature) {
        if (signature.length() != CorrectSignatureLength)
            return  dischiper.DecipherWithVersion(signature, jsVersion);
      return signature;
    }

    private static String GetStreamMap(JSONObject json) {
        String result  = "";
        try {
            result= json.getJSONObject("args").getString("url_encoded_fmt_stream_map");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  result;
    }

    private static String GetVideoTitle(JSONObject json) {
        String result  = "";
        try {
            result= json.getJSONObject("args").getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  result;
    }




    /**
     * Returns "" on a non-200 status, a missing entity or any exception, so callers cannot tell a
     * failure from an empty page.
     */
    public static String DownloadPage(String url) {

        String result = "";
        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("User-Agent",".NET Framework/2.0");
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpget);
            Log.d("Name",url);
            Log.d("Name",String.valueOf( response.getStatusLine().getStatusCode()));
            if(response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    result = convertToString(instream);
                    instream.close();
                }
            }
        } catch (Exception e) {

        } finally {
            // closes the connection, also when the body was not read
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }



    /**
     * readLine drops line breaks, so lines are joined with no separator.
     */
    public static String convertToString(InputStream inputStream) {
        StringBuffer string = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                string.append(line);
            }
        } catch (IOException e) {
            // keep what was read before the failure
        }
        return string.toString();
    }

    /**
     * Pairs without exactly one '=' are dropped and nothing is URL-decoded. A repeated key keeps
     * its last value. For example, "a=1&b&c=2=3" gives {a=1}.
     */
    public static Map<String, String> parseQueryString(String qs) {
        Map<String, String> result = new HashMap<String, String>();

        String[] pairs = qs.split("&");
        for(String pair : pairs) {
            String[] tokens = pair.split("=");
            if(tokens.length == 2) {
                result.put(tokens[0], tokens[1]);
            }
        }

        return result;
    }



}
