/*
 * Runs each task on its own Download thread, kept in running by download id. That thread probes
 * the server, splits the size into byte ranges and starts one worker per chunk, each appending to
 * its own chunk file. Once every worker has joined, it joins the chunks into the final file. Pause
 * and failure both work by disconnecting every open connection so that blocked reads end. State
 * changes are stored through the TasksDataSource and events go out through the moderator; the
 * running map allows at most one run per id.
 */
package mathe.asdlibs;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import mathe.asdlibs.database.TasksDataSource;
import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.report.listener.DownloadManagerListener;
import mathe.asdlibs.report.listener.DownloadManagerListenerModerator;

/**
 * The download engine. A task is fetched in up to the configured number of chunks, each by its
 * own worker into the chunk folder, when the server gives a length and accepts ranges, and in
 * one chunk otherwise. Chunks stay on pause or a lost connection, so a new start resumes each
 * where it stopped; when all bytes are in they are joined into save_address1/name.
 * Task states: -1 getting file information, 1 ready, 2 downloading, 3 paused, 4 download
 * finished (being rebuilt), 5 complete. Every change is stored.
 */
public class DownloadManagerPro {
    /**
     * In milliseconds. CONNECT_TIMEOUT also limits how long pause waits for a run to end.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;
    /**
     * Half a second: a progress event goes out at most this often unless the percent changes.
     */
    private static final long REPORT_INTERVAL_NANOS = 500_000_000L;

    private final TasksDataSource tasksDataSource;
    private final DownloadManagerListenerModerator moderator;
    /**
     * Guarded by locking on itself; a run removes itself in end().
     */
    private final SparseArray<Download> running = new SparseArray<>();
    private String chunkFolder = "";
    private String saveFolder = "";
    private int maxChunks = 1;

    public DownloadManagerPro(Context context, DownloadManagerListener listener) {
        moderator = new DownloadManagerListenerModerator(listener);
        // Task.FillHeader sends the browser's cookies for a task's url through CookieSyncManager
        CookieSyncManager.createInstance(context);
        tasksDataSource = new TasksDataSource(context);
        // A new engine runs nothing yet, so a task stored as running was cut off: it is paused.
        for (Task task : tasksDataSource.getAllTasks()) {
            if (task.state == -1 || task.state == 1 || task.state == 2) {
                task.state = 3;
                tasksDataSource.update(task);
            }
        }
    }

    /**
     * The chunk folder and the download folder, both under external storage, and the most
     * chunks one task is split into.
     */
    public void init(String chunkFolder, String saveFolder, int maxChunks) {
        this.chunkFolder = new File(Environment.getExternalStorageDirectory(), chunkFolder).getPath();
        this.saveFolder = new File(Environment.getExternalStorageDirectory(), saveFolder).getPath();
        // Zero or a negative count becomes one chunk.
        this.maxChunks = Math.max(1, maxChunks);
    }

    public void updateListener(DownloadManagerListener listener) {
        moderator.setListener(listener);
    }

    public TasksDataSource gettasksDataSource() {
        return tasksDataSource;
    }

    /**
     * Starts or resumes the stored task with this download id; a running or complete task is
     * left as it is.
     */
    public void startDownload(int downloadId) throws IOException {
        Task task = tasksDataSource.getTaskInfo(downloadId);
        if (task == null) throw new IOException("No task with download id " + downloadId);
        // A complete task returns quietly, with no event.
        if (task.state == 5) return;
        Download download;
        // Checked and stored under one lock, so two starts of the same id cannot both run.
        synchronized (running) {
            if (running.get(downloadId) != null) return;
            download = new Download(task);
            running.put(downloadId, download);
        }
        download.start();
    }

    /**
     * Stops the task's workers and waits for them; the chunks stay for a resume. False when the
     * task was not running.
     */
    public boolean pauseDownload(int downloadId) {
        Download download = runningDownload(downloadId);
        if (download != null) download.pause();
        return download != null;
    }

    public void pauseAllDownload() {
        List<Download> all = new ArrayList<>();
        synchronized (running) {
            for (int i = 0; i < running.size(); i++) all.add(running.valueAt(i));
        }
        // Paused one after another outside the lock, each waiting up to 15 seconds, so ending runs
        // can still remove themselves.
        for (Download download : all) download.pause();
    }

    /**
     * Removes the task from the store, and its chunks too when deleteTaskFile is set.
     */
    public void delete(int downloadId, boolean deleteTaskFile) {
        // Paused first so that no worker is still writing a chunk while it is deleted.
        pauseDownload(downloadId);
        Task task = tasksDataSource.getTaskInfo(downloadId);
        tasksDataSource.delete(downloadId);
        if (deleteTaskFile && task != null) deleteChunks(task);
    }

    public long getSoFar(int downloadId) {
        Download download = runningDownload(downloadId);
        if (download != null) return download.sofar.get();
        Task task = tasksDataSource.getTaskInfo(downloadId);
        if (task == null) return 0;
        // A task that is not running is measured from its chunk files on disk; a complete task has
        // none left, so its size is used.
        return task.state == 5 ? task.size : chunkBytes(task);
    }

    public long getTotal(int downloadId) {
        Download download = runningDownload(downloadId);
        // 0 while the file information is still being read.
        if (download != null) return download.task.size;
        Task task = tasksDataSource.getTaskInfo(downloadId);
        return task == null ? 0 : task.size;
    }

    public int getStatus(int downloadId) {
        Download download = runningDownload(downloadId);
        if (download != null) return download.task.state;
        Task task = tasksDataSource.getTaskInfo(downloadId);
        return task == null ? 0 : task.state;
    }

    private Download runningDownload(int downloadId) {
        synchronized (running) {
            return running.get(downloadId);
        }
    }

    static File chunkFile(Task task, int index) {
        // Example: download id 42, chunk 0 is 42_0.chunk in the task's chunk folder, save_address.
        return new File(task.save_address, task.getDownloadId() + "_" + index + ".chunk");
    }

    static long chunkBytes(Task task) {
        long bytes = 0;
        // A missing chunk file counts 0, since File.length gives 0 for it.
        for (int i = 0; i < task.chunks; i++) bytes += chunkFile(task, i).length();
        return bytes;
    }

    static void deleteChunks(Task task) {
        // Uses task.chunks, so a task that was never probed deletes nothing.
        for (int i = 0; i < task.chunks; i++) chunkFile(task, i).delete();
    }

    /**
     * One run of one task: it reads the file information when the task has none, fetches the
     * missing part of every chunk in parallel and, when all is in, rebuilds the file.
     */
    private class Download extends Thread {
        final Task task;
        /**
         * Bytes already in the chunk files plus those written in this run; read from other threads
         * by getSoFar.
         */
        final AtomicLong sofar = new AtomicLong();
        /**
         * Every connection opened in this run, so disconnectAll can reach them; entries are never
         * removed.
         */
        private final List<HttpURLConnection> connections = new ArrayList<>();
        /**
         * pausing is set only by pause and tells a pause apart from a failure; stopping is set by
         * any disconnectAll and makes open refuse new connections.
         */
        private volatile boolean pausing;
        private volatile boolean stopping;
        /**
         * The first worker failure, set under this object's lock in fail and read after every
         * worker has joined.
         */
        private IOException failure;
        private long lastReport;
        /**
         * Inclusive byte range of each chunk, set by layChunks; end is -1 when the length is
         * unknown.
         */
        private long[] begin, end;

        Download(Task task) {
            this.task = task;
            task.listenr = moderator;
        }

        @Override
        public void run() {
            try {
                // Folders are filled only when empty, so a task keeps the folders of its first
                // run.
                if (task.save_address.isEmpty()) task.save_address = chunkFolder;
                if (task.save_address1.isEmpty()) task.save_address1 = saveFolder;
                new File(task.save_address).mkdirs();
                // chunks == 0 marks a task never probed. The probe sets size, resumable and
                // chunks, which are stored with the next state, so a resume does not probe again.
                if (task.chunks == 0) {
                    setState(-1);
                    readFileInfo();
                } else if (!task.resumable) {
                    // without ranges a stopped chunk can't go on, so it starts over
                    deleteChunks(task);
                }
                // Run on every start: the ranges depend only on size and chunks, and sofar must be
                // counted again from disk.
                layChunks();
                // A pause during the probe ends here with the paused event.
                if (pausing) throw new IOException("paused");
                // State 1 is stored just before the started event and state 2 just after it.
                setState(1);
                moderator.OnDownloadStarted(task, sofar.get(), task.size);
                setState(2);
                task.resetSpeed();
                List<Thread> workers = new ArrayList<>();
                for (int i = 0; i < task.chunks; i++) {
                    final int index = i;
                    Thread worker = new Thread(() -> {
                        try {
                            fetch(index);
                        } catch (IOException e) {
                            // A failing worker disconnects all the others, so they stop too and
                            // the whole run fails together.
                            fail(e);
                        }
                    });
                    workers.add(worker);
                    worker.start();
                }
                // Every worker is joined before failure is read, so none is still writing when
                // state 3 is stored; the join also makes a worker's write to failure visible here.
                for (Thread worker : workers) worker.join();
                if (failure != null) throw failure;
                if (pausing) throw new IOException("paused");
                finish();
            } catch (IOException | InterruptedException e) {
                // The run leaves running before state 3 is stored, so a new start can begin at
                // once.
                end();
                task.state = 3;
                tasksDataSource.update(task);
                if (pausing) {
                    moderator.OnDownloadPaused(task, sofar.get(), task.size);
                } else {
                    // Any other cause, including an interrupt, is reported as a lost connection
                    // carrying that exception.
                    moderator.connectionLost(task, e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        }

        void pause() {
            // Set before the disconnects, so workers whose reads break treat it as a pause, not a
            // failure.
            pausing = true;
            disconnectAll();
            try {
                // Waits at most 15 seconds; if the run has not ended by then, pause returns
                // anyway.
                join(CONNECT_TIMEOUT);
            } catch (InterruptedException ignored) {
                // Restores the caller's interrupt flag.
                Thread.currentThread().interrupt();
            }
        }

        private synchronized void fail(IOException e) {
            // Keeps only the first failure, and none while pausing.
            if (failure == null && !pausing) failure = e;
            disconnectAll();
        }

        private void disconnectAll() {
            stopping = true;
            List<HttpURLConnection> open;
            synchronized (connections) {
                // Copied under the lock so the disconnects run without holding it while open may
                // be adding.
                open = new ArrayList<>(connections);
            }
            for (HttpURLConnection c : open) c.disconnect();
        }

        private HttpURLConnection open() throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(task.url).openConnection();
            c.setConnectTimeout(CONNECT_TIMEOUT);
            c.setReadTimeout(READ_TIMEOUT);
            task.FillHeader(c);
            synchronized (connections) {
                connections.add(c);
            }
            // Checked after the add: a connection opened during disconnectAll is either in its
            // copy or sees stopping here, so none is missed.
            if (stopping) throw new IOException("stopped");
            return c;
        }

        /**
         * Asks for the whole file as a range: a 206 answer with a total length means chunks can
         * be fetched apart; any other success means one chunk.
         */
        private void readFileInfo() throws IOException {
            HttpURLConnection c = open();
            c.setRequestProperty("Range", "bytes=0-");
            int code = c.getResponseCode();
            String range = c.getHeaderField("Content-Range");
            long size = -1;
            if (code == 206 && range != null && range.contains("/")) {
                try {
                    // Example: "bytes 0-99999/100000" gives 100000; a total of "*" fails to parse
                    // and leaves -1.
                    size = Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            if (code == 206 && size > 0) {
                task.resumable = true;
            } else if (code / 100 == 2) {
                task.resumable = false;
                // -1 when the server sends no length.
                size = c.getContentLengthLong();
            } else {
                throw new IOException("HTTP " + code + " for " + task.url);
            }
            c.disconnect();
            // An unknown length is stored as 0.
            task.size = Math.max(0, size);
            // Example: with maxChunks 4 and a size of 3 bytes there are 3 chunks, so no chunk is
            // empty.
            task.chunks = task.resumable ? (int) Math.min(maxChunks, task.size) : 1;
        }

        private void layChunks() {
            int n = task.chunks;
            begin = new long[n];
            end = new long[n];
            for (int i = 0; i < n; i++) {
                // Example: size 10 in 3 chunks gives the ranges 0-2, 3-5 and 6-9.
                begin[i] = task.size * i / n;
                // -1: the length is unknown, so the one chunk runs to the end of the stream
                end[i] = task.size > 0 ? task.size * (i + 1) / n - 1 : -1;
            }
            // Counted from disk so that progress carries on from what is already there.
            sofar.set(chunkBytes(task));
        }

        private void fetch(int index) throws IOException {
            File file = chunkFile(task, index);
            // Resumes just after the bytes already in this chunk's file. Example: chunk 3-5 with 1
            // byte stored asks for bytes=4-5.
            long from = begin[index] + file.length();
            long last = end[index];
            // A complete chunk makes no request at all.
            if (last >= 0 && from > last) return;
            HttpURLConnection c = open();
            // A task without ranges asks for the whole stream; its chunk file was emptied at the
            // start of the run.
            if (task.resumable) c.setRequestProperty("Range", "bytes=" + from + "-" + last);
            int code = c.getResponseCode();
            // A range request must be answered with 206; a 200 would send everything from byte 0
            // into the middle of the chunk.
            if (task.resumable ? code != 206 : code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + task.url);
            }
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, true)) {
                int n;
                // With no known end (last < 0) it reads until the stream ends.
                while (!pausing && (last < 0 || from <= last) && (n = in.read(buffer)) != -1) {
                    // Trims a read that goes past the range, so a chunk never holds more than its
                    // own bytes.
                    if (last >= 0) n = (int) Math.min(n, last + 1 - from);
                    out.write(buffer, 0, n);
                    from += n;
                    progress(n);
                }
            } catch (IOException e) {
                // A read broken by pause's disconnect is not an error; the run then reports the
                // pause.
                if (!pausing) throw e;
            }
            // A stream that ends early without a pause is a failure, so a short chunk is never
            // joined; a chunk with no known end cannot be checked this way.
            if (!pausing && last >= 0 && from <= last) {
                throw new IOException("Connection closed before chunk " + index + " was complete");
            }
        }

        /**
         * Synchronized so workers update sofar, speed and percent one at a time.
         */
        private synchronized void progress(int bytes) {
            long now = sofar.addAndGet(bytes);
            task.calcSpeed(now);
            int percent = task.size > 0 ? (int) (now * 100 / task.size) : 0;
            long time = System.nanoTime();
            // Example: at size 1000, moving from 995 to 999 bytes within half a second stays at
            // 99% and sends nothing; reaching 100% sends at once.
            if (percent == task.percent && time - lastReport < REPORT_INTERVAL_NANOS) return;
            lastReport = time;
            if (percent != task.percent) {
                task.percent = percent;
                // The store is written only when the percent changes, so at most 101 times per
                // run.
                tasksDataSource.update(task);
            }
            // The event gets the exact percent as a double, while task.percent keeps the whole
            // number.
            moderator.onDownloadProcess(task, bytes, task.size > 0 ? now * 100.0 / task.size : 0, now, task.getSpeed());
        }

        private void finish() throws IOException {
            // With an unknown length, the size becomes the number of bytes actually read.
            if (task.size <= 0) task.size = sofar.get();
            task.percent = 100;
            setState(4);
            moderator.OnDownloadFinished(task, sofar.get(), task.size);
            moderator.OnDownloadRebuildStart(task);
            // A file already there under this name is overwritten.
            File target = new File(task.save_address1, task.name);
            target.getParentFile().mkdirs();
            byte[] buffer = new byte[64 * 1024];
            try (OutputStream out = new FileOutputStream(target)) {
                // Chunks are joined in index order, which matches their rising byte ranges.
                for (int i = 0; i < task.chunks; i++) {
                    try (InputStream in = new FileInputStream(chunkFile(task, i))) {
                        int n;
                        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    }
                }
            }
            // Removed only after the target is fully written; an IOException before this leaves
            // the chunks for the next start.
            deleteChunks(task);
            moderator.OnDownloadRebuildFinished(task);
            end();
            setState(5);
            moderator.OnDownloadCompleted(task);
        }

        private void setState(int state) {
            task.state = state;
            tasksDataSource.update(task);
        }

        private void end() {
            synchronized (running) {
                // Removes only this run, so a newer run of the same id stays registered.
                if (running.get(task.getDownloadId()) == this) running.remove(task.getDownloadId());
            }
        }
    }
}
