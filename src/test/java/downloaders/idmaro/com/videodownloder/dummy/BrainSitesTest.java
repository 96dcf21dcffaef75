/*
 * Runs Brain's extraction against samples served by VideoSites and checks the VideoData lists it
 * returns, and that their download URLs serve the sample bytes. Samples are written once per
 * class. extract starts a lookup with an id and a site code, then waits on a queue that the
 * extractor listener fills. get fetches a URL with an optional Range header and returns null for
 * refused requests. A TestFileServer that cuts its connection covers DownloadPage.
 */
package downloaders.idmaro.com.videodownloder.dummy;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import mathe.asdlibs.TestFileServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import standin.VideoSites;

/**
 * Brain's extractors against the stand-in video sites (stubs/server). Conscrypt is off so that
 * the JDK's TLS serves and reads https://player.vimeo.com.
 */
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrainSitesTest {
    /**
     * Random contents, filled in startSites; LOCKED is shared by three samples.
     */
    static final byte[] CLIP = new byte[150_000], LOCKED = new byte[90_000];
    /**
     * The labels expected for the Y code, in the order the list must have them.
     */
    static final List<String> YT = Arrays.asList("mp4 (1280 x 720 HD) ", "mp4 (480 x 360) ", "webm (480 x 360) ", "3gp (176 x 144) ");
    /**
     * Each OnThreadResult call adds its list here, so extract can wait for a result that comes
     * from another thread.
     */
    final LinkedBlockingQueue<List<VideoData>> got = new LinkedBlockingQueue<>();
    final VideoCash vd = new VideoCash();
    final Brain brain = new Brain(RuntimeEnvironment.getApplication(), vd, new Brain.extractorlistener() {
        // The listener checks that each result comes with the same VideoCash that was given to
        // Brain.
        public void OnThreadResult(List<VideoData> list, VideoCash v) { assertSame(vd, v); got.add(list); }
        public boolean OnStartThread(int old) { return false; }
    });

    @BeforeClass
    public static void startSites() throws Exception {
        new Random().nextBytes(CLIP);
        new Random().nextBytes(LOCKED);
        File dir = new File("target/standin/samples");
        // clip1 is an ordinary video, while lock2, ciph3 and gone4 carry the restricted, cipher
        // and reason properties.
        VideoSites.writeSample(dir, "clip1", CLIP, "title=First clip", "seconds=42");
        VideoSites.writeSample(dir, "lock2", LOCKED, "title=Locked clip", "restricted=true");
        VideoSites.writeSample(dir, "ciph3", LOCKED, "title=Locked clip", "cipher=true");
        VideoSites.writeSample(dir, "gone4", LOCKED, "title=Locked clip", "reason=This video is unavailable.");
        VideoSites.start(dir);
    }

    List<VideoData> extract(String id, String code) throws Exception {
        brain.GenreteVedioUrls(id, code);
        // poll returns null after 30 s without a result, and the next assert turns that into a
        // failure that names the id.
        List<VideoData> list = got.poll(30, TimeUnit.SECONDS);
        assertNotNull("no list for " + id, list);
        return list;
    }

    static List<String> describe(List<VideoData> list, String title) {
        List<String> out = new ArrayList<>();
        for (VideoData d : list) {
            // Every entry must carry the video title.
            assertEquals(title, d.VedioTitle);
            out.add(d.DescribeVedio());
        }
        return out;
    }

    static byte[] get(String url, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        // Any status of 400 or more returns null, which the signature test relies on.
        if (c.getResponseCode() >= 400) return null;
        try (InputStream in = c.getInputStream()) { return in.readAllBytes(); }
    }

    @Test
    public void youtubeListsQualitiesThatDownload() throws Exception {
        List<VideoData> list = extract("clip1", "Y");
        assertEquals(YT, describe(list, "First clip"));
        // The thumbnail URL is built from the video id.
        assertEquals("http://i3.ytimg.com/vi/clip1/default.jpg", list.get(0).VedioImage);
        assertArrayEquals(CLIP, get(list.get(0).DownloadUrl, null));
        // The range bytes=1000-1099 is inclusive, so 100 bytes come back, matching
        // copyOfRange(1000, 1100).
        assertArrayEquals(Arrays.copyOfRange(CLIP, 1000, 1100), get(list.get(3).DownloadUrl, "bytes=1000-1099"));
    }

    @Test
    public void unknownYoutubeIdGivesAnEmptyListAndTheWorkerEnds() throws Exception {
        // Runs the worker thread directly, so the test can check that it ends after reporting.
        Thread t = brain.new GenrateUrlMangth(RuntimeEnvironment.getApplication(), "nosuch", "Y");
        t.start();
        // An unknown id yields an empty list rather than no result at all.
        assertEquals(List.of(), got.poll(30, TimeUnit.SECONDS));
        t.join(5000);
        assertFalse(t.isAlive());
    }

    @Test
    public void aVideoRefusedForAnotherReasonIsAskedOnceMoreThenReadFromItsWatchPage() throws Exception {
        assertEquals(YT, describe(extract("gone4", "Y"), "Locked clip"));
    }

    @Test(timeout = 20000)
    public void aPageWhoseConnectionBreaksGivesAnEmptyPage() throws Exception {
        TestFileServer server = new TestFileServer(100_000, false);
        // cutAt 50_000 breaks the connection partway through the 100_000-byte body.
        server.cutAt = 50_000;
        try {
            // A broken read gives an empty string, not the partial page; the 20 s timeout fails
            // the test if the call hangs instead.
            assertEquals("", brain.DownloadPage(server.url("page")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void restrictedAndScrambledVideosDownloadWithTheRealSignature() throws Exception {
        for (String id : new String[]{"lock2", "ciph3"}) {
            List<VideoData> list = extract(id, "Y");
            assertEquals(YT, describe(list, "Locked clip"));
            // Entry 1 is 'mp4 (480 x 360) ' in the expected labels.
            String url = list.get(1).DownloadUrl;
            assertArrayEquals(LOCKED, get(url, null));
            // Replacing the signature value, up to the next &, with 0 must make the server refuse
            // the URL.
            assertNull(get(url.replaceAll("signature=[^&]*", "signature=0"), null));
        }
    }

    @Test
    public void vimeoListsQualities() throws Exception {
        List<VideoData> list = extract("clip1", "V");
        assertEquals(Arrays.asList("Mp4 (480 x 360) ", "Mp4 (1280 x 720 HD) ", "Mp4 (400 x 240) "), describe(list, "First clip"));
        // Index 1 here is the 1280 x 720 entry.
        assertArrayEquals(CLIP, get(list.get(1).DownloadUrl, null));
    }

    @Test
    public void dailymotionListsQualities() throws Exception {
        // For the D and Add codes, the id is a page URL rather than a bare id.
        List<VideoData> list = extract("http://localhost/daily/clip1.json", "D");
        assertEquals(Arrays.asList("Mp4 (480 x 360) ", "Mp4 (1280 x 720 HD) ", "Mp4 (400 x 240) ", "Mp4 (800 x 480) "),
            describe(list, "First clip"));
        // Index 3 is the 800 x 480 entry.
        assertArrayEquals(CLIP, get(list.get(3).DownloadUrl, null));
    }

    @Test
    public void addanimeListsItsThreeStreams() throws Exception {
        List<VideoData> list = extract("http://localhost/addanime/clip1.html", "Add");
        // The width comes out as 0 for all three streams, and two of them share the mp4 label.
        assertEquals(Arrays.asList("mp4 (0 x 360) ", "flv (0 x 360) ", "mp4 (0 x 360) "), describe(list, "First clip"));
        assertArrayEquals(CLIP, get(list.get(2).DownloadUrl, null));
    }
}
