/*
 * Client-side proxy over the service's IPC interface. Every call goes through call(): it runs at
 * once when connected, or is queued until onServiceConnected registers the event callback and
 * replays the queue. Tasks and listeners are kept by download id under this object's lock. Service
 * events are moved to the main looper and delivered only for ids kept there. Queries fall back to
 * the TasksDataSource while no service is connected.
 */
package mathe.asdlibs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

import mathe.asdlibs.database.FileDownloadTransferModel;
import mathe.asdlibs.database.IFileDownloadIPCCallback;
import mathe.asdlibs.database.IFileDownloadIPCService;
import mathe.asdlibs.database.TasksDataSource;
import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.report.listener.DownloadManagerListener;
import mathe.asdlibs.service.FileDownloadService;

/**
 * The client of the download service. It binds to the service, and calls made before the
 * binding connects wait for it. Each event reaches the task's listener on the main thread with
 * the very Task object that addTask or startDownload returned, refreshed from the event.
 */
public class DownloadManager {
    /**
     * Public so callers read the same store this client writes; every read and write through it
     * runs on the caller's thread.
     */
    public TasksDataSource tasksDataSource;
    private final Context context;
    /**
     * Binder callbacks arrive on binder threads; events are moved here before any listener sees
     * them.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Calls made while no service is connected, in call order. Guarded by this object's lock.
     */
    private final List<RemoteCall> waiting = new ArrayList<>();
    /**
     * The one Task object per id that was handed to callers; post refreshes that very object, so
     * callers that hold it see the changes.
     */
    private final SparseArray<Task> tasks = new SparseArray<>();
    private final SparseArray<DownloadManagerListener> listeners = new SparseArray<>();
    private IFileDownloadIPCService service;
    /**
     * What bindService returned; unBindService unbinds only when this is true.
     */
    private boolean bound;
    /**
     * Used only by freeName. Before init it is null, and new File(null, name) then resolves the
     * name against the working directory.
     */
    private File saveFolder;

    private interface RemoteCall {
        void run(IFileDownloadIPCService service) throws RemoteException;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<RemoteCall> calls;
            synchronized (DownloadManager.this) {
                // Setting the service and draining the queue in one locked step means a concurrent
                // call is either in the copy or sees the service, never lost. A call made just
                // after this block can still reach the service before the replayed ones.
                service = IFileDownloadIPCService.Stub.asInterface(binder);
                calls = new ArrayList<>(waiting);
                waiting.clear();
            }
            // The service is set by now, so this registration runs at once, ahead of the replayed
            // calls.
            call(s -> s.registerCallback(callback));
            for (RemoteCall c : calls) call(c);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (DownloadManager.this) {
                // After a disconnect new calls queue again until the next connection, which
                // registers the callback again.
                service = null;
            }
        }
    };

    public DownloadManager(Context context) {
        this.context = context;
        tasksDataSource = new TasksDataSource(context);
        // When bindService returns false no connection ever comes, and every call stays queued.
        bound = context.bindService(new Intent(context, FileDownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The chunk folder, the download folder (both under external storage) and the most chunks a
     * task is split into.
     */
    public void init(final String chunkFolder, final String saveFolder, final int maxChunks) {
        // The local folder, used for name checks, is resolved under external storage here; the
        // service is sent the relative name as given.
        this.saveFolder = new File(Environment.getExternalStorageDirectory(), saveFolder);
        call(s -> s.init(chunkFolder, saveFolder, maxChunks));
    }

    /**
     * Stores a new ready task for url. When a task for the same url is stored already, overwrite
     * replaces it and its chunks; otherwise that task is given back, and a new task whose name a
     * file in the download folder or another stored task holds is stored under a free name.
     */
    public Task addTask(String name, String url, boolean overwrite, boolean priority, String extension, DownloadManagerListener listener) {
        // A new task starts in state 1 (ready) with nothing fetched; its download id is then used
        // to look for a stored row.
        Task task = new Task(0, name, url, 1, 0, "", "", priority, extension, null);
        Task stored = tasksDataSource.getTaskInfo(task.getDownloadId());
        if (stored != null && !overwrite) {
            task = stored;
        } else {
            // With overwrite the old row and its chunks are removed through delete, which also
            // pauses it in the service and drops its listener; the listener given here is kept
            // again below.
            if (stored != null) delete(stored.getDownloadId(), true);
            // Only without overwrite is the name made free; with overwrite the given name is kept
            // even when a file already has it.
            if (!overwrite) task.name = freeName(name);
            tasksDataSource.insert(task);
        }
        // On both paths the returned object becomes the one that events update.
        keep(task, listener);
        return task;
    }

    /**
     * The name, or else the first of name-1, name-2, ... (before its extension) that no file in
     * the download folder and no stored task holds. Example: Clip.mp4, Clip-1.mp4, Clip-2.mp4.
     */
    private String freeName(String name) {
        // The names of all stored tasks are loaded on every call.
        List<String> taken = new ArrayList<>();
        for (Task t : tasksDataSource.getAllTasks()) taken.add(t.name);
        int dot = name.lastIndexOf('.');
        // A dot at index 0, or no dot at all, means no extension: ".mp4" stays whole and becomes
        // ".mp4-1".
        String base = dot > 0 ? name.substring(0, dot) : name, extension = dot > 0 ? name.substring(dot) : "";
        String free = name;
        // Each try is built from the base, not from the last try. Example: Clip.mp4 exists on disk
        // and Clip-1.mp4 is stored, so Clip.mp4 and Clip-1.mp4 fail and Clip-2.mp4 is returned.
        for (int n = 1; taken.contains(free) || new File(saveFolder, free).exists(); n++) free = base + "-" + n + extension;
        return free;
    }

    public void startDownload(Task task) throws IOException {
        // Kept without a listener, so one given earlier for this id stays.
        keep(task, null);
        // Copied into a final local so a queued call holds the id, not the task.
        final int downloadId = task.getDownloadId();
        call(s -> s.startDownload(downloadId));
    }

    /**
     * Starts or resumes the stored task and gives back the Task object its events will carry.
     */
    public Task startDownload(int downloadId, DownloadManagerListener listener) throws IOException {
        Task task;
        synchronized (this) {
            // Prefers the object already handed out, so repeated starts return the same instance
            // that events update.
            task = tasks.get(downloadId);
        }
        if (task == null) task = tasksDataSource.getTaskInfo(downloadId);
        // An unknown id fails at once, before anything is kept or queued.
        if (task == null) throw new IOException("No task with download id " + downloadId);
        keep(task, listener);
        startDownload(task);
        return task;
    }

    public void pauseDownload(final int downloadId) {
        call(s -> s.pause(downloadId));
    }

    /**
     * Stops the task and removes it from the store, with its chunks when deleteTaskFile is set.
     */
    public void delete(final int downloadId, boolean deleteTaskFile) {
        // Local state is dropped right away, even while this pause still waits in the queue.
        call(s -> s.pause(downloadId));
        Task task = tasksDataSource.getTaskInfo(downloadId);
        tasksDataSource.delete(downloadId);
        // The chunk count and folder come from the row read before it is deleted.
        if (deleteTaskFile && task != null) DownloadManagerPro.deleteChunks(task);
        synchronized (this) {
            tasks.remove(downloadId);
            // With both gone, post ignores any later events for this id.
            listeners.remove(downloadId);
        }
    }

    public long getSoFar(int downloadId) {
        // Example: before the service connects, or after a RemoteException, this returns the
        // stored task's getSoFar, or 0 when no row exists.
        return ask(downloadId, s -> s.getSofar(downloadId), Task::getSoFar);
    }

    public long getTotal(int downloadId) {
        return ask(downloadId, s -> s.getTotal(downloadId), Task::getTotal);
    }

    public int getStatus(int downloadId) {
        return (int) ask(downloadId, s -> s.getStatus(downloadId), Task::getStatus);
    }

    private interface RemoteQuery {
        long ask(IFileDownloadIPCService service) throws RemoteException;
    }

    /**
     * The service's answer, or before it is connected the stored task's.
     */
    private long ask(int downloadId, RemoteQuery query, ToLongFunction<Task> stored) {
        IFileDownloadIPCService s = connected();
        try {
            // A RemoteException is logged and the stored row answers instead, so no exception
            // reaches the caller.
            if (s != null) return query.ask(s);
        } catch (RemoteException e) {
            Log.w("DownloadManager", e);
        }
        Task task = tasksDataSource.getTaskInfo(downloadId);
        return task == null ? 0 : stored.applyAsLong(task);
    }

    public void unBindService() {
        IFileDownloadIPCService s = connected();
        try {
            // Unregistered while the binder can still be used, before unbinding.
            if (s != null) s.unregisterCallback(callback);
        } catch (RemoteException e) {
            Log.w("DownloadManager", e);
        }
        if (bound) context.unbindService(connection);
        // Reset so a second call does not unbind again; Android throws IllegalArgumentException
        // when a connection that is not bound is unbound.
        bound = false;
        synchronized (this) {
            // From here on, every call waits in the queue.
            service = null;
        }
    }

    private synchronized IFileDownloadIPCService connected() {
        return service;
    }

    private synchronized void keep(Task task, DownloadManagerListener listener) {
        // Replaces any object kept for this id earlier, so events then update the new one; a null
        // listener leaves the old listener in place.
        tasks.put(task.getDownloadId(), task);
        if (listener != null) listeners.put(task.getDownloadId(), listener);
    }

    private void call(RemoteCall c) {
        IFileDownloadIPCService s;
        synchronized (this) {
            s = service;
            // No service: the call is queued and replayed in order on the next connection.
            if (s == null) {
                waiting.add(c);
                return;
            }
        }
        try {
            // Run outside the lock, so a slow binder call does not hold up other threads that need
            // this lock.
            c.run(s);
        } catch (RemoteException e) {
            Log.w("DownloadManager", e);
        }
    }

    private interface Event {
        void send(DownloadManagerListener listener, Task task);
    }

    /**
     * Runs the event on the main thread for the task that this client handed out, refreshed from
     * the model; events of other tasks are dropped.
     */
    private void post(final FileDownloadTransferModel model, final Event event) {
        // The task and listener are looked up when the Runnable runs, so a task deleted in between
        // gets no event.
        main.post(() -> {
            Task task;
            DownloadManagerListener listener;
            synchronized (DownloadManager.this) {
                task = tasks.get(model.getDownloadId());
                listener = listeners.get(model.getDownloadId());
            }
            // Both are needed: a task kept through startDownload(Task) without any earlier
            // listener receives no events.
            if (task == null || listener == null) return;
            event.send(listener, task.TaskUpdate(model));
        });
    }

    private final IFileDownloadIPCCallback.Stub callback = new IFileDownloadIPCCallback.Stub() {
        // This event is not passed on to any listener.
        @Override
        public void callback(FileDownloadTransferModel transfer) {
        }

        @Override
        public void OnDownloadStarted(FileDownloadTransferModel transfer, long downloadedSize, long finalFileSize) {
            post(transfer, (l, t) -> l.OnDownloadStarted(t, downloadedSize, finalFileSize));
        }

        @Override
        public void OnDownloadPaused(FileDownloadTransferModel transfer, long downloadedSize, long finalFileSize) {
            post(transfer, (l, t) -> l.OnDownloadPaused(t, downloadedSize, finalFileSize));
        }

        @Override
        public void onDownloadProcess(FileDownloadTransferModel transfer, double percent, long downloadedSize, int speedInKb) {
            // The service's callback carries no byte count for this step, so 0 is passed in that
            // place.
            post(transfer, (l, t) -> l.onDownloadProcess(t, 0, percent, downloadedSize, speedInKb));
        }

        @Override
        public void OnDownloadFinished(FileDownloadTransferModel transfer, long downloadedSize, long finalFileSize) {
            post(transfer, (l, t) -> l.OnDownloadFinished(t, downloadedSize, finalFileSize));
        }

        @Override
        public void OnDownloadRebuildStart(FileDownloadTransferModel transfer) {
            post(transfer, DownloadManagerListener::OnDownloadRebuildStart);
        }

        @Override
        public void OnDownloadRebuildFinished(FileDownloadTransferModel transfer) {
            post(transfer, DownloadManagerListener::OnDownloadRebuildFinished);
        }

        @Override
        public void OnDownloadCompleted(FileDownloadTransferModel transfer) {
            post(transfer, DownloadManagerListener::OnDownloadCompleted);
        }

        @Override
        public void connectionLost(FileDownloadTransferModel transfer, String exceptionName) {
            // Only the exception's name crosses the process boundary, so it becomes the message of
            // a new IOException.
            post(transfer, (l, t) -> l.connectionLost(t, new IOException(exceptionName)));
        }
    };
}
