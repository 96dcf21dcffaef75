/*
 * Drives DownloadManagerPro directly against a local TestFileServer and checks the bytes saved and
 * the listener events for plain, paused, cut-off, refused, range-less and deleted downloads. The
 * listener records every event, and only the ending ones (lost, paused, completed) also go into a
 * queue that next() waits on. A test therefore starts a download and then blocks on next() until
 * it ends. JUnit builds a new instance for each test, so each one gets its own manager, queue and
 * server.
 */
package mathe.asdlibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.report.listener.DownloadManagerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerProTest {
    /**
     * The listener is called from download threads, so these collections must take writes from
     * several threads while the test thread reads them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds only lost, paused and completed, so next() ignores progress events.
     */
    private final LinkedBlockingQueue<String> ends = new LinkedBlockingQueue<>();
    private TestFileServer server;

    private final DownloadManagerListener listener = new DownloadManagerListener() {
        public void OnDownloadStarted(Task task, long soFar, long total) { events.add("started"); }
        public void onDownloadProcess(Task task, int b, double percent, long length, int speed) { events.add("process"); }
        public void connectionLost(Task task, Exception e) { events.add("lost"); ends.add("lost"); }
        public void OnDownloadPaused(Task task, long soFar, long total) { events.add("paused"); ends.add("paused"); }
        public void OnDownloadFinished(Task task, long length, long total) { events.add("finished"); }
        public void OnDownloadRebuildStart(Task task) { events.add("rebuildStart"); }
        public void OnDownloadRebuildFinished(Task task) { events.add("rebuildFinished"); }
        public void OnDownloadCompleted(Task task) { events.add("completed"); ends.add("completed"); }
    };

    /**
     * Built with the same listener that feeds events and ends, so each event of this manager shows
     * up in both.
     */
    private final DownloadManagerPro dm = new DownloadManagerPro(RuntimeEnvironment.getApplication(), listener);

    @After
    public void stopServer() {
        // The refused-url and restart tests start no server, so server can still be null here.
        if (server != null) server.stop();
    }

    private Task add(String url) {
        Task task = new Task(0, "movie.mp4", url, 1, 0, "", "", false, "mp4", null);
        // Stored before starting, because startDownload and the other calls here find the task by
        // its download id only.
        dm.gettasksDataSource().insert(task);
        return task;
    }

    private String next() throws InterruptedException {
        // A null after 20 seconds becomes "timeout", so a hung download fails the assert with a
        // readable value.
        String end = ends.poll(20, TimeUnit.SECONDS);
        return end == null ? "timeout" : end;
    }

    private byte[] saved(Task task) throws Exception {
        Task stored = dm.gettasksDataSource().getTaskInfo(task.getDownloadId());
        // Reads the file at the folder and name kept in the stored row, not the ones the test
        // passed in.
        return Files.readAllBytes(new File(stored.save_address1, stored.name).toPath());
    }

    /**
     * A slowly served download in this many chunks, paused once some bytes are in.
     */
    private Task startThenPause(int chunks) throws Exception {
        // With 4 KB slices and a 20 ms sleep after each, 400,000 bytes take about 98 slices, so
        // the pause lands well before the end.
        server = new TestFileServer(400_000, true);
        server.slowMillis = 20;
        dm.init("chunks", "Download", chunks);
        Task task = add(server.url("movie.mp4"));
        dm.startDownload(task.getDownloadId());
        // Polls every 10 ms for at most 2000 rounds, about 20 seconds, until the first bytes
        // arrive, so the pause comes in the middle of the transfer.
        for (int i = 0; i < 2000 && dm.getSoFar(task.getDownloadId()) == 0; i++) Thread.sleep(10);
        dm.pauseDownload(task.getDownloadId());
        assertEquals("paused", next());
        return task;
    }

    @Test
    public void twoChunkDownloadCompletesWithIdenticalBytesAndEventsInOrder() throws Exception {
        server = new TestFileServer(300_001, true);
        dm.init("chunks", "Download", 2);
        Task task = add(server.url("movie.mp4"));
        dm.startDownload(task.getDownloadId());
        assertEquals("completed", next());

        assertArrayEquals(server.data, saved(task));
        // 300,001 bytes in two chunks: the first chunk gets 0-149999 (150,000 bytes), and the last
        // chunk takes the odd byte, 150000-300000 (150,001 bytes).
        assertTrue(server.ranges.containsAll(List.of("bytes=0-149999", "bytes=150000-300000")));
        assertEquals("started", events.get(0));
        assertEquals(List.of("finished", "rebuildStart", "rebuildFinished", "completed"),
                events.subList(events.size() - 4, events.size()));
        // Everything between the first event and the last four must be a progress event; the list
        // is printed if the check fails.
        assertTrue(events.toString(), events.subList(1, events.size() - 4).stream().allMatch("process"::equals));
        // In these tests a completed task reads 5, and a paused or lost one reads 3.
        assertEquals(5, dm.getStatus(task.getDownloadId()));
        assertEquals(300_001, dm.getSoFar(task.getDownloadId()));
    }

    @Test
    public void pauseThenResumeGivesIdenticalBytes() throws Exception {
        Task task = startThenPause(3);
        int id = task.getDownloadId();
        assertEquals(3, dm.getStatus(id));
        long kept = dm.getSoFar(id);
        assertTrue(kept > 0 && kept < 400_000);

        // From here the server answers at full speed, so the resumed download finishes quickly.
        server.slowMillis = 0;
        dm.startDownload(id);
        assertEquals("completed", next());
        assertArrayEquals(server.data, saved(task));
        // each chunk went on from its own end
        assertTrue(server.ranges.stream().filter(r -> r.startsWith("bytes=")).count() > 4);
    }

    @Test
    public void serverWithoutRangesIsFetchedInOneChunk() throws Exception {
        server = new TestFileServer(100_000, false);
        dm.init("chunks", "Download", 4);
        Task task = add(server.url("clip.mp4"));
        dm.startDownload(task.getDownloadId());
        assertEquals("completed", next());
        assertArrayEquals(server.data, saved(task));
        Task stored = dm.gettasksDataSource().getTaskInfo(task.getDownloadId());
        // The server ignores Range, so the manager uses one chunk instead of the four asked for
        // and stores the task as not resumable.
        assertEquals(1, stored.chunks);
        assertFalse(stored.resumable);
    }

    @Test
    public void refusedUrlReachesConnectionLostAndStaysResumable() throws Exception {
        dm.init("chunks", "Download", 2);
        // Nothing listens on port 1 of the loopback address, so the connection is refused at once.
        Task task = add("http://127.0.0.1:1/movie.mp4");
        dm.startDownload(task.getDownloadId());
        assertEquals("lost", next());
        // A lost task is stored with the same state as a paused one, so startDownload can take it
        // up again.
        assertEquals(3, dm.gettasksDataSource().getTaskInfo(task.getDownloadId()).state);
    }

    @Test
    public void aConnectionCutMidwayIsLostAndResumesToIdenticalBytes() throws Exception {
        server = new TestFileServer(300_000, true);
        // Chunk 0 (0-149999) never reaches offset 200,000 and finishes. Chunk 1 starts at 150,000
        // and breaks at 150,000 + 13 × 4096 = 203,248, after 53,248 bytes.
        server.cutAt = 200_000;
        dm.init("chunks", "Download", 2);
        Task task = add(server.url("movie.mp4"));
        dm.startDownload(task.getDownloadId());
        assertEquals("lost", next());
        assertEquals(3, dm.getStatus(task.getDownloadId()));

        // -1 turns the cut off, so the resumed chunk is served to its end.
        server.cutAt = -1;
        dm.startDownload(task.getDownloadId());
        assertEquals("completed", next());
        assertArrayEquals(server.data, saved(task));
    }

    @Test
    public void deleteRemovesTheTaskAndItsChunks() throws Exception {
        Task task = startThenPause(2);
        int id = task.getDownloadId();
        Task stored = dm.gettasksDataSource().getTaskInfo(id);
        // Shows that chunk data was on disk before the delete, so the checks below are not
        // trivially true.
        assertTrue(DownloadManagerPro.chunkBytes(stored) > 0);

        dm.delete(id, true);
        assertNull(dm.gettasksDataSource().getTaskInfo(id));
        assertFalse(DownloadManagerPro.chunkFile(stored, 0).exists());
        assertFalse(DownloadManagerPro.chunkFile(stored, 1).exists());
    }

    @Test
    public void aTaskStoredAsRunningReadsBackPausedAfterARestart() {
        Task task = add("http://127.0.0.1:1/movie.mp4");
        // 2 is written here as the running state.
        task.state = 2;
        dm.gettasksDataSource().update(task);
        // A second manager on the same application reads the same database, and a task left
        // running must come back as paused (3).
        DownloadManagerPro restarted = new DownloadManagerPro(RuntimeEnvironment.getApplication(), listener);
        assertEquals(3, restarted.gettasksDataSource().getTaskInfo(task.getDownloadId()).state);
    }
}
