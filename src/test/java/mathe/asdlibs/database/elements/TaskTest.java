/*
 * Checks a Task and the FileDownloadTransferModel built from it side by side for average speed and
 * request headers, then checks Task's size lookup against a local server. Robolectric's clock is
 * advanced by hand so the speeds are exact numbers.
 */
package mathe.asdlibs.database.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mathe.asdlibs.ServiceHost;
import mathe.asdlibs.database.FileDownloadTransferModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A task's own records: its average speed, its request headers and its size lookup; the transfer model mirrors the first two. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    @Before
    public void cookies() {
        // as the engine does on its start: a task's headers carry the cookies of its url
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
    }

    private static Task task(String url) {
        // Size 1,000,000 with percent 50 means 500,000 bytes were already done when the mark is
        // taken.
        Task task = new Task(1_000_000, "a.mp4", url, 2, 1, "", "", false, "mp4", null);
        task.percent = 50;
        return task;
    }

    @Test
    public void averageSpeedCountsOnlyTheBytesSinceTheMark() {
        Task task = task("http://127.0.0.1/a.mp4");
        FileDownloadTransferModel model = new FileDownloadTransferModel(task);
        task.markStartDownload();
        model.markStartDownload();
        // Robolectric's clock stands still: no time has passed since the mark
        task.calcAverageSpeed(600_000);
        model.calcAverageSpeed(600_000);
        assertEquals(100_000, task.getSpeed());
        assertEquals(100_000, model.getSpeed());
        // Advances Robolectric's clock by 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        task.calcAverageSpeed(700_000);
        model.calcAverageSpeed(700_000);
        // 700,000 - 500,000 = 200,000 bytes over 100 ms gives 2,000 per millisecond.
        assertEquals(2_000, task.getSpeed());
        assertEquals(2_000, model.getSpeed());
    }

    @Test
    public void addedHeadersGoOutAsNameValuePairs() throws Exception {
        Task task = task("http://127.0.0.1/a.mp4").addHeader("X-One", "1").addHeader("X-Two", "2");
        FileDownloadTransferModel model = new FileDownloadTransferModel(task).addHeader("X-One", "1").addHeader("X-Two", "2");
        // openConnection does not connect yet, so the request properties can still be set and read
        // back.
        HttpURLConnection fromTask = (HttpURLConnection) new URL(task.url).openConnection();
        HttpURLConnection fromModel = (HttpURLConnection) new URL(task.url).openConnection();
        task.FillHeader(fromTask);
        model.FillHeader(fromModel);
        for (HttpURLConnection c : Arrays.asList(fromTask, fromModel)) {
            assertEquals("1", c.getRequestProperty("X-One"));
            assertEquals("2", c.getRequestProperty("X-Two"));
        }
    }

    @Test
    public void sizeLookupTakesLengthsPast2GbAndFailsWithoutALength() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // 0: no length (chunked); the large length is announced only, no body follows
            x.sendResponseHeaders(200, x.getRequestURI().getPath().equals("/big") ? 3_000_000_000L : 0);
            x.close();
        });
        server.start();
        try {
            List<Object> results = new CopyOnWriteArrayList<>();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // getInfo answers through its callback, and await idles the main looper while the
            // results are waited for.
            task(base + "/big").getInfo((t, size, success) -> results.addAll(Arrays.asList(size, success)));
            assertTrue(ServiceHost.await(() -> results.size() == 2, 10));
            task(base + "/none").getInfo((t, size, success) -> results.addAll(Arrays.asList(size, success)));
            assertTrue(ServiceHost.await(() -> results.size() == 4, 10));
            // Without a length the lookup reports a null size and failure.
            assertEquals(Arrays.asList(3_000_000_000L, true, null, false), results);
        } finally {
            server.stop(0);
        }
    }
}
