/*
 * Stand-in for the video sites the app reads (Brain, resolver, dischiper), for tests and the local
 * start only: YouTube (get_video_info, watch page, player script, the googlevideo streams), Vimeo
 * (player config over HTTPS, API v2 XML), a Dailymotion-style metadata JSON and an addanime-style
 * page at paths of its own, thumbnails, and the stream bytes with Range support.
 * Every answer is built from a folder of sample videos: ID.mp4 holds the bytes of video ID, an
 * optional ID.properties gives title=, seconds=, restricted=true (get_video_info refuses it; the
 * watch page carries scrambled signatures), reason=TEXT (get_video_info refuses it for that other
 * reason; the watch page still plays) or cipher=true (get_video_info carries scrambled "s").
 * Own paths: /daily/ID.json, /addanime/ID.html, /stream/ID/QUALITY, /vi/ID/default.jpg (ID.jpg).
 * The player script's scramble steps, the signature secret and so the player version are new on
 * each start. Listens on 127.0.0.1:80 and 127.0.0.1:443; the JVM needs -Djdk.net.hosts.file=stubs/hosts
 * and trusts the certificate made here with keytool through javax.net.ssl.trustStore (see start).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VideoSites {
    static final SecureRandom RND = new SecureRandom();
    static final String SECRET = Long.toHexString(RND.nextLong()), HEX = "0123456789ABCDEF";
    static final String YT = "http://r1.googlevideo.com/videoplayback?id=", OWN = "http://localhost";
    /** itag, type, quality: progressive streams, then adaptive ones. */
    static final String[][] PROG = {{"22", "video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"", "hd720"},
            {"18", "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", "medium"},
            {"43", "video/webm; codecs=\"vp8.0, vorbis\"", "medium"},
            {"17", "video/3gpp; codecs=\"mp4v.20.3, mp4a.40.2\"", "small"}},
        ADAPT = {{"137", "video/mp4; codecs=\"avc1.640028\"", "hd1080"}, {"140", "audio/mp4; codecs=\"mp4a.40.2\"", "tiny"}};
    /** Deciphering steps {kind, argument}: 0 reverse, 1 splice(0,b), 2 swap a[0] with a[b%length]. */
    static final List<int[]> STEPS = new ArrayList<>();
    static final String SCRIPT, VERSION;

    static {
        for (int i = 0, n = 3 + RND.nextInt(4); i < n; i++) {
            int k = i == 0 ? 1 : RND.nextInt(3);
            STEPS.add(new int[]{k, 1 + RND.nextInt(k == 1 ? 3 : 70)});
        }
        Collections.shuffle(STEPS, RND);
        String obj = name("$"), fn = name(""), m0 = name("r"), m1 = name("p"), m2 = name("w");
        String[] members = {m0 + ":function(a){a.reverse()}", m1 + ":function(a,b){a.splice(0,b)}",
            m2 + ":function(a,b){var c=a[0];a[0]=a[b%a.length];a[b%a.length]=c}"};
        Collections.shuffle(java.util.Arrays.asList(members), RND);
        // The script holds only the signature function, its three helpers and a sign hook on
        // _yt_player, while YouTube's player script also carries the whole player.
        StringBuilder s = new StringBuilder("var _yt_player={};(function(g){var " + obj + "={"
            + String.join(",\n", members) + "};\nvar " + fn + "=function(a){a=a.split(\"\");");
        for (int[] st : STEPS) s.append(obj).append('.').append(new String[]{m0, m1, m2}[st[0]]).append("(a,").append(st[1]).append(");");
        SCRIPT = s.append("return a.join(\"\")};\ng.sign=function(u,s){u.set(\"signature\",").append(fn)
            .append("(s));return u};})(_yt_player);\n").toString();
        VERSION = "vfl" + sha(SCRIPT).substring(0, 8).toLowerCase();
    }

    static String name(String first) {
        return first + (char) ('a' + RND.nextInt(26)) + (char) ('A' + RND.nextInt(26));
    }

    /**
     * Serves the sample videos in dir. Safe to call again (from any class loader of this JVM): the
     * running stand-in then serves the new folder. Fails when another process holds port 80 or 443.
     * When javax.net.ssl.trustStore is unset it is set to a file in java.io.tmpdir; the key store
     * named there (also the server's key) is made with keytool when missing.
     */
    public static synchronized void start(File dir) throws Exception {
        System.setProperty("standin.dir", dir.getAbsolutePath());
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", new File(System.getProperty("java.io.tmpdir"), "standin-trust.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        File ks = new File(System.getProperty("javax.net.ssl.trustStore"));
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        if (!ks.isFile()) {
            ks.getAbsoluteFile().getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                ks.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass), "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=player.vimeo.com",
                "-ext", "SAN=dns:player.vimeo.com,dns:vimeo.com,dns:localhost").inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        HttpServer http = null;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        } catch (BindException e) {
            if (http != null) http.stop(0);
            if (System.getProperty("standin.running") != null) return; // this JVM's stand-in reads standin.dir
            throw new IOException("127.0.0.1:80 or :443 is taken by another process", e);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { store.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, pass);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", VideoSites::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.setProperty("standin.running", "true");
    }

    /** Writes a sample video: ID.mp4 with the bytes, and ID.properties from "key=value" lines. */
    public static void writeSample(File dir, String id, byte[] bytes, String... props) throws IOException {
        dir.mkdirs();
        Files.write(new File(dir, id + ".mp4").toPath(), bytes);
        Files.write(new File(dir, id + ".properties").toPath(), String.join("\n", props).getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the stand-in on the folder given as the only argument, e.g. from a shell. */
    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            Matcher m = Pattern.compile("/(get_video_info|watch|videoplayback)|/yts/jsbin/player-(\\w+)/base\\.js"
                + "|/(video|api/v2/video|daily|addanime|stream|vi)/([\\w-]+)(/config|\\.xml|\\.json|\\.html|/\\w+|/default\\.jpg)").matcher(path);
            String route = !m.matches() ? "" : m.group(1) != null ? m.group(1) : m.group(2) != null ? "js" : m.group(3) + m.group(5);
            String id = m.matches() && m.group(4) != null ? m.group(4) : q.getOrDefault(route.equals("watch") ? "v" : route.equals("videoplayback") ? "id" : "video_id", "");
            Properties v = video(id);
            if (route.equals("js") && m.group(2).equals(VERSION)) { send(x, "text/javascript", SCRIPT); return; }
            if (v == null) { x.sendResponseHeaders(404, -1); return; }
            String title = v.getProperty("title", id), secs = v.getProperty("seconds", "10"), thumb = OWN + "/vi/" + id + "/default.jpg";
            boolean restricted = "true".equals(v.getProperty("restricted"));
            String reason = restricted ? "This video is restricted from playback on certain sites." : v.getProperty("reason");
            switch (route) {
                case "get_video_info":
                    // Every refusal here carries errorcode 150, whatever the reason, while YouTube
                    // gave other refusals their own codes (100 for a removed or missing video, for
                    // instance).
                    send(x, "application/x-www-form-urlencoded", reason != null
                        ? "status=fail&errorcode=150&reason=" + enc(reason)
                        : "status=ok&video_id=" + id + "&title=" + enc(title) + "&length_seconds=" + secs + "&thumbnail_url=" + enc(thumb)
                        + "&url_encoded_fmt_stream_map=" + enc(streams(id, PROG, "true".equals(v.getProperty("cipher"))))
                        + "&adaptive_fmts=" + enc(streams(id, ADAPT, "true".equals(v.getProperty("cipher"))))
                        + "&dashmpd=" + enc("http://manifest.googlevideo.com/api/manifest/dash/source/youtube/id/" + id + "/sparams/id"));
                    return;
                case "watch":
                    // The page carries only the player config, and its ytplayer.load does nothing,
                    // while YouTube's watch page has the full page and a load that starts the
                    // player.
                    send(x, "text/html", "<!DOCTYPE html><html><head><title>" + xml(title) + " - YouTube</title></head><body>\n"
                        + "<div id=\"player\"></div><script>var ytplayer = ytplayer || {};ytplayer.config = {\"assets\":{\"js\":\"/yts/jsbin/player-"
                        + VERSION + "/base.js\"},\"args\":{\"video_id\":" + js(id) + ",\"title\":" + js(title) + ",\"length_seconds\":" + js(secs)
                        + ",\"url_encoded_fmt_stream_map\":" + js(streams(id, PROG, true)) + ",\"adaptive_fmts\":" + js(streams(id, ADAPT, true))
                        + "}};ytplayer.load = function(){};</script>\n</body></html>");
                    return;
                case "videoplayback":
                    // Only the signature for this id and itag is checked, and any other query
                    // parameter is ignored. Every itag gets the same ID.mp4 bytes, labelled
                    // video/mp4. googlevideo instead serves the format the itag names, such as
                    // WebM, 3GPP or audio alone.
                    if (sig(id, q.get("itag")).equals(q.get("signature"))) bytes(x, new File(dir(), id + ".mp4"));
                    else x.sendResponseHeaders(403, -1);
                    return;
                case "video/config":
                    // The stream URLs point at this server's /stream path rather than Vimeo's own
                    // hosts, and every quality serves the same ID.mp4 bytes.
                    send(x, "application/json", "{\"request\":{\"files\":{\"h264\":{" + json(id, "sd", "360", "hd", "720", "mobile", "240")
                        + "}}},\"video\":{\"id\":" + js(id) + ",\"title\":" + js(title) + ",\"duration\":" + secs + ",\"thumbs\":{\"640\":" + js(thumb) + "}}}");
                    return;
                case "api/v2/video.xml":
                    // The XML has only id, title, duration and thumbnail_medium, while Vimeo's v2
                    // API also returns other fields, such as the description and the upload date.
                    send(x, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<videos><video><id>" + xml(id) + "</id><title>"
                        + xml(title) + "</title><duration>" + secs + "</duration><thumbnail_medium>" + thumb + "</thumbnail_medium></video></videos>");
                    return;
                case "daily.json":
                    send(x, "application/json", "{\"metadata\":{\"id\":" + js(id) + ",\"title\":" + js(title) + ",\"duration\":" + secs
                        + ",\"poster_url\":" + js(thumb) + ",\"qualities\":{" + json(id, "240", "[", "380", "[", "480", "[", "720", "[") + "}}}");
                    return;
                case "addanime.html":
                    String u = OWN + "/stream/" + id + "/";
                    send(x, "text/html", "<html><head><title>" + xml(title) + "</title></head><body><div id=\"player\"></div>\n<script>\n"
                        + "var video_title = \"" + title.replace("\"", "\\\"") + "\";\nvar image = \"" + thumb + "\";\nvar flv   = '" + u + "flv';\n"
                        + "var mp4   = '" + u + "mp4';\nvar html5 = '" + u + "html5';\n</script></body></html>");
                    return;
                case "vi/default.jpg":
                    File jpg = new File(dir(), id + ".jpg");
                    if (jpg.isFile()) bytes(x, jpg); else x.sendResponseHeaders(404, -1);
                    return;
                default:
                    if (route.startsWith("stream/")) bytes(x, new File(dir(), id + ".mp4"));
                    else x.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    static File dir() {
        return new File(System.getProperty("standin.dir"));
    }

    /** The sidecar of a video of the folder, or null when there is no ID.mp4. */
    static Properties video(String id) throws IOException {
        if (!id.matches("[\\w-]+") || !new File(dir(), id + ".mp4").isFile()) return null;
        Properties p = new Properties();
        File f = new File(dir(), id + ".properties");
        if (f.isFile()) try (InputStream in = new FileInputStream(f)) { p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8)); }
        return p;
    }

    /** A stream map: comma-joined query strings, each with a real "sig" or a scrambled "s". */
    static String streams(String id, String[][] formats, boolean scrambled) {
        List<String> out = new ArrayList<>();
        for (String[] f : formats)
            out.add("url=" + enc(YT + id + "&itag=" + f[0] + (scrambled ? "" : "&ratebypass=yes")) + "&type=" + enc(f[1])
                + "&quality=" + f[2] + "&itag=" + f[0] + (scrambled ? "&s=" + scramble(sig(id, f[0])) : "&sig=" + sig(id, f[0])));
        return String.join(",", out);
    }

    /** JSON members name:{url} (or name:[{url}] when the second of a pair is "["), streams of /stream/ID/name. */
    static String json(String id, String... pairs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            String o = "{\"type\":\"video/mp4\",\"url\":" + js(OWN + "/stream/" + id + "/" + pairs[i]) + "}";
            out.add(js(pairs[i]) + ":" + (pairs[i + 1].equals("[") ? "[" + o + "]" : o.replace("}", ",\"height\":" + pairs[i + 1] + "}")));
        }
        return String.join(",", out);
    }

    /** The real signature of one stream: 40 hex digits, a dot, 40 hex digits. */
    static String sig(String id, String itag) {
        return sha(SECRET + id + "/" + itag) + "." + sha(itag + "/" + id + SECRET);
    }

    /** Undoes STEPS backwards, so that applying STEPS to the result gives the real signature. */
    static String scramble(String real) {
        StringBuilder a = new StringBuilder(real);
        for (int i = STEPS.size() - 1; i >= 0; i--) {
            int k = STEPS.get(i)[0], b = STEPS.get(i)[1];
            if (k == 0) a.reverse();
            else if (k == 1) for (int j = 0; j < b; j++) a.insert(0, HEX.charAt(RND.nextInt(16)));
            else { int w = b % a.length(); char c = a.charAt(0); a.setCharAt(0, a.charAt(w)); a.setCharAt(w, c); }
        }
        return a.toString();
    }

    /** The file, or the part a "Range: bytes=a-b" header names (206), with Content-Range. */
    static void bytes(HttpExchange x, File f) throws IOException {
        long len = f.length(), from = 0, to = len - 1;
        int code = 200;
        String range = x.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            if (m.group(1).isEmpty()) from = Math.max(0, len - Long.parseLong(m.group(2)));
            else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + len);
                x.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        x.getResponseHeaders().set("Content-Type", f.getName().endsWith(".jpg") ? "image/jpeg" : "video/mp4");
        long n = to - from + 1;
        if (x.getRequestMethod().equals("HEAD") || n == 0) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(n));
            x.sendResponseHeaders(code, -1);
            return;
        }
        x.sendResponseHeaders(code, n);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = x.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            for (int r; n > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= r) out.write(buf, 0, r);
        }
    }

    static void send(HttpExchange x, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String js(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' || c == '<' || c == '&' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    static String sha(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte c : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(HEX.charAt((c >> 4) & 15)).append(HEX.charAt(c & 15));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
