/*
 * Tests the client DownloadManager, which works through FileDownloadService bound in-process by
 * ServiceHost. The listener records each event as "event name" and keeps the Task it was given, so
 * tests can check order, identity and sizes. Tests wait with ServiceHost.await, which idles the
 * main looper while polling. The last tests reach the service through its binder directly to turn
 * notifications on or register an extra callback client.
 */
package mathe.asdlibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mathe.asdlibs.database.FileDownloadTransferModel;
import mathe.asdlibs.database.IFileDownloadIPCCallback;
import mathe.asdlibs.database.IFileDownloadIPCService;
import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.report.listener.DownloadManagerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Bound in the field initializer, before any test builds its DownloadManager, so that the
     * manager's bind to the service gets this binder.
     */
    private final IBinder binder = ServiceHost.bind();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    /**
     * Names whose progress reports carried a size other than the one expected in sizes; it must
     * stay empty.
     */
    private final Map<String, Long> wrongSizes = new ConcurrentHashMap<>();
    private final Map<String, Long> sizes = new ConcurrentHashMap<>();
    private TestFileServer one, two;

    private final DownloadManagerListener listener = new DownloadManagerListener() {
        private void on(String event, Task task) { events.add(event + " " + task.name); tasks.add(task); }
        public void OnDownloadStarted(Task task, long soFar, long total) { on("started", task); }
        public void onDownloadProcess(Task task, int b, double percent, long length, int speed) {
            on("process", task);
            // getOrDefault with the task's own size means a name without an expected size can
            // never be counted as wrong.
            if (task.size != sizes.getOrDefault(task.name, task.size)) wrongSizes.put(task.name, task.size);
        }
        public void connectionLost(Task task, Exception e) { on("lost", task); }
        public void OnDownloadPaused(Task task, long soFar, long total) { on("paused", task); }
        public void OnDownloadFinished(Task task, long length, long total) { on("finished", task); }
        public void OnDownloadRebuildStart(Task task) { on("rebuildStart", task); }
        public void OnDownloadRebuildFinished(Task task) { on("rebuildFinished", task); }
        public void OnDownloadCompleted(Task task) { on("completed", task); }
    };

    @After
    public void stopServers() {
        if (one != null) one.stop();
        if (two != null) two.stop();
    }

    /**
     * Each call builds a new client that splits downloads into three chunks and saves them to the
     * Download folder.
     */
    private DownloadManager manager() {
        DownloadManager dm = new DownloadManager(app);
        dm.init("chunks", "Download", 3);
        return dm;
    }

    private byte[] saved(Task task) throws Exception {
        // Reads from the task's own folder and name, so the returned Task must carry where the
        // file was saved.
        return Files.readAllBytes(new File(task.save_address1, task.name).toPath());
    }

    @Test
    public void addedTaskCompletesAndEventsCarryTheReturnedTask() throws Exception {
        one = new TestFileServer(200_000, true);
        DownloadManager dm = manager();
        Task task = dm.addTask("a.mp4", one.url("a.mp4"), false, true, "mp4", listener);
        dm.startDownload(task);
        assertTrue(ServiceHost.await(() -> events.contains("completed a.mp4"), 20));

        assertEquals("started a.mp4", events.get(0));
        // Identity, not equality: every event must carry the very object addTask returned.
        assertTrue(tasks.stream().allMatch(t -> t == task));
        // The returned object's own state is updated in place to 5 (completed), as well as the
        // stored one.
        assertEquals(5, task.state);
        assertEquals(5, dm.getStatus(task.getDownloadId()));
        assertArrayEquals(one.data, saved(task));
    }

    @Test
    public void aNewTaskTakesAFreeNameAndAStoredUrlKeepsItsTask() throws Exception {
        DownloadManager dm = manager();
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        assertTrue(new File(folder, "c.mp4").createNewFile());
        // c.mp4 exists on disk, so the first new url gets c-1.mp4.
        assertEquals("c-1.mp4", dm.addTask("c.mp4", "http://127.0.0.1/1.mp4", false, true, "mp4", listener).name);
        // No file c-1.mp4 was written, yet a second url gets c-2.mp4, so names held by stored
        // tasks also count as taken.
        assertEquals("c-2.mp4", dm.addTask("c.mp4", "http://127.0.0.1/2.mp4", false, true, "mp4", listener).name);
        // A url already stored gives back its task's name, c-1.mp4, instead of another new one.
        assertEquals("c-1.mp4", dm.addTask("c.mp4", "http://127.0.0.1/1.mp4", false, true, "mp4", listener).name);
    }

    @Test
    public void pauseAndResumeThroughTheClient() throws Exception {
        one = new TestFileServer(400_000, true);
        one.slowMillis = 20;
        DownloadManager dm = manager();
        Task task = dm.addTask("b.mp4", one.url("b.mp4"), false, true, "mp4", listener);
        dm.startDownload(task);
        // Waits for the first progress event so the pause comes in the middle of the transfer.
        assertTrue(ServiceHost.await(() -> events.contains("process b.mp4"), 20));
        dm.pauseDownload(task.getDownloadId());
        assertTrue(ServiceHost.await(() -> events.contains("paused b.mp4"), 20));
        assertEquals(3, dm.tasksDataSource.getTaskInfo(task.getDownloadId()).state);

        one.slowMillis = 0;
        // Resuming by id returns the same Task object that addTask gave out.
        assertSame(task, dm.startDownload(task.getDownloadId(), listener));
        assertTrue(ServiceHost.await(() -> events.contains("completed b.mp4"), 20));
        assertArrayEquals(one.data, saved(task));
    }

    @Test
    public void twoDownloadsAtOnceEachReportTheirOwnSizeAndNotification() throws Exception {
        one = new TestFileServer(300_000, true);
        two = new TestFileServer(500_000, true);
        // At 30 ms per 4 KB slice, each download lasts long enough for the two to run at once.
        one.slowMillis = two.slowMillis = 30;
        sizes.put("one.mp4", 300_000L);
        sizes.put("two.mp4", 500_000L);
        // Turns notifications on in the service itself, through its binder.
        IFileDownloadIPCService.Stub.asInterface(binder).useNoifiction(true);
        DownloadManager dm = manager();
        dm.startDownload(dm.addTask("one.mp4", one.url("one.mp4"), false, true, "mp4", listener));
        dm.startDownload(dm.addTask("two.mp4", two.url("two.mp4"), false, true, "mp4", listener));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two downloads at once must give two notifications at the same time, one titled with each
        // file name.
        assertTrue(ServiceHost.await(() -> shadowOf(nm).getAllNotifications().size() == 2, 20));
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertTrue(List.of("one.mp4", "two.mp4").contains(shadowOf(n).getContentTitle().toString()));
        }
        assertTrue(ServiceHost.await(() -> events.contains("completed one.mp4") && events.contains("completed two.mp4"), 30));
        assertEquals(Map.of(), wrongSizes);
        // The notifications must be gone within 5 seconds after both downloads complete.
        assertTrue(ServiceHost.await(() -> shadowOf(nm).getAllNotifications().isEmpty(), 5));
    }

    /** A client of the service whose event callbacks throw (its progress callback does not). */
    private static class ThrowingClient extends IFileDownloadIPCCallback.Stub {
        public void callback(FileDownloadTransferModel m) { throw new IllegalStateException("client fault"); }
        public void OnDownloadStarted(FileDownloadTransferModel m, long a, long b) { callback(m); }
        public void onDownloadProcess(FileDownloadTransferModel m, double p, long a, int s) { }
        public void connectionLost(FileDownloadTransferModel m, String e) { callback(m); }
        public void OnDownloadPaused(FileDownloadTransferModel m, long a, long b) { callback(m); }
        public void OnDownloadFinished(FileDownloadTransferModel m, long a, long b) { callback(m); }
        public void OnDownloadRebuildStart(FileDownloadTransferModel m) { callback(m); }
        public void OnDownloadRebuildFinished(FileDownloadTransferModel m) { callback(m); }
        public void OnDownloadCompleted(FileDownloadTransferModel m) { callback(m); }
    }

    @Test
    public void aClientWhoseCallbacksThrowLeavesTheOthersTheirEvents() throws Exception {
        one = new TestFileServer(200_000, true);
        IFileDownloadIPCService service = IFileDownloadIPCService.Stub.asInterface(binder);
        // Registered beside the DownloadManager's own callback, so the service now has two
        // clients, one of which throws.
        service.registerCallback(new ThrowingClient());
        DownloadManager dm = manager();
        // Runs once without and once with notifications, with files named false.mp4 and true.mp4.
        for (boolean notify : new boolean[]{false, true}) {
            service.useNoifiction(notify);
            String name = notify + ".mp4";
            dm.startDownload(dm.addTask(name, one.url(name), false, true, "mp4", listener));
            assertTrue(ServiceHost.await(() -> events.contains("completed " + name), 20));
            // The throwing client also had OnDownloadStarted called, and this listener must still
            // have received its started event.
            assertTrue(events.contains("started " + name));
        }
    }
}
