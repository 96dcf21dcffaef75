package mathe.asdlibs.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.R;

import java.io.IOException;

import mathe.asdlibs.DownloadManagerPro;
import mathe.asdlibs.database.FileDownloadHeader;
import mathe.asdlibs.database.FileDownloadTransferModel;
import mathe.asdlibs.database.IFileDownloadIPCCallback;
import mathe.asdlibs.database.IFileDownloadIPCService;
import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.notification.BaseNotificationItem;
import mathe.asdlibs.notification.FileDownloadNotificationHelper;
import mathe.asdlibs.notification.FileDownloadNotificationListener;
import mathe.asdlibs.notification.NotificationItem;
import mathe.asdlibs.report.listener.DownloadManagerListener;

/**
 * Binder stub for the download service. Clients reach the DownloadManagerPro owned here and
 * receive its task events through the callbacks they register.
 */
public class FDServiceSeparateHandler extends IFileDownloadIPCService.Stub implements IFileDownloadServiceHandler{

    /**
     * Holds the client callbacks. Entries are keyed by binder, and a client whose process dies is
     * dropped from the list automatically.
     */
    final private RemoteCallbackList<IFileDownloadIPCCallback> callbackList = new RemoteCallbackList<>();
    final private DownloadManagerPro downloadManager;
    private FileDownloadNotificationHelper<NotificationItem> notificationHelper;
    /**
     * This initializer runs before the constructor body, so a new handler always starts with the
     * simple listener.
     */
    private boolean notify = false;
    private Context context;
    private DownloadManagerListener taskDownloadListener;
    private IFileDownloadIPCCallback call;


    /**
     * Order matters here. The listener must exist before DownloadManagerPro is built, because the
     * manager receives it as a constructor argument.
     */
    FDServiceSeparateHandler(Context context){
        this.context = context;
        notificationHelper = new FileDownloadNotificationHelper<>();

        if (notify)
            initNotificationListener();
        else
            initSimpleListener();

        // Later listener swaps reach the manager only through updateListener in useNoifiction.
        downloadManager = new DownloadManagerPro(context, taskDownloadListener);


    }

    @Override
    public void onStartCommand(final Intent intent, final int flags, final int startId) {

    }

    /**
     * Sends the model to every registered callback and returns how many callbacks were registered
     * when the broadcast began. This count is not how many were reached. Only one broadcast may be
     * open on a RemoteCallbackList at a time, and synchronized keeps callers of this method from
     * overlapping.
     */
    protected synchronized int broadcastCallback(FileDownloadTransferModel model){
        // beginBroadcast takes a snapshot of the list. Callbacks that register or unregister
        // during the loop do not change n or this pass.
        final int n = callbackList.beginBroadcast();
        int i = 0;
        while (i < n) {
            try {
                callbackList.getBroadcastItem(i).callback(model);
            } catch (RemoteException e) {
                // A RemoteException from one client skips that client only; later clients in
                // the snapshot are still called.
            } catch (Throwable t) {
                // a callback that throws skips that client only
            }
            i++;
        }

        // Every beginBroadcast must be paired with one finishBroadcast, or the next beginBroadcast
        // fails.
        callbackList.finishBroadcast();

        return n;
    }

    /**
     * Registers a callback that will be called asynchronously whenever
     * file download status changes.
     */
    @Override
    public void registerCallback(IFileDownloadIPCCallback cb) throws RemoteException {
        call=cb;
        // Registering the same callback binder again keeps a single entry, so events are not
        // doubled.
        callbackList.register(cb);
    }

    /**
     * Removes a previously registered callback.
     */
    @Override
    public void unregisterCallback(IFileDownloadIPCCallback cb) throws RemoteException {
        // Unregistering a callback that was never registered has no effect.
        callbackList.unregister(cb);
    }

    @Override
    public FileDownloadTransferModel checkReuse(String url, String path) throws RemoteException {
        return null;
    }

    @Override
    public FileDownloadTransferModel checkReuse2(int downloadId) throws RemoteException {
        return null;
    }

    /**
     * Builds a fresh listener of the requested kind and installs it in the running manager. The
     * notify flag is updated only after the swap.
     */
    @Override
    public boolean useNoifiction(boolean useNotify) throws RemoteException {
        if (useNotify)
            initNotificationListener();
        else
            initSimpleListener();

        // Without this call the manager would keep reporting to the listener it already holds.
        downloadManager.updateListener(taskDownloadListener);

        notify = useNotify;
        return useNotify;
    }

    @Override
    public void init(String downloadDirectory, String tempDirectory, int maxTask) throws RemoteException {
        downloadManager.init(downloadDirectory, tempDirectory, maxTask);
    }

    @Override
    public void start(String url, String path, int callbackProgressTimes, int autoRetryTimes, FileDownloadHeader header) throws RemoteException {

    }

    /**
     * Pauses a file download.
     */
    @Override
    public boolean pause(int downloadId) throws RemoteException {
        return downloadManager.pauseDownload(downloadId);
    }

    /**
     * Pauses all file downloads.
     */
    @Override
    public void pauseAllTasks() throws RemoteException {

        downloadManager.pauseAllDownload();
    }

    /**
     * Gets downloaded bytes for a file download.
     */
    @Override
    public long getSofar(int id) throws RemoteException {
        return downloadManager.getSoFar(id);
    }

    /**
     * Gets total bytes for a file download.
     */
    @Override
    public long getTotal(int id) throws RemoteException {
        return downloadManager.getTotal(id);
    }

    /**
     * Gets file download status.
     */
    @Override
    public int getStatus(int id) throws RemoteException {
        return downloadManager.getStatus(id);
    }

    @Override
    public boolean isIdle() throws RemoteException {
        return false;
    }

    @Override
    public void startDownload(int requestID) throws RemoteException {
        // An IOException from starting is printed and not passed back, so the remote caller sees a
        // normal return.
        try {
            downloadManager.startDownload(requestID);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setMaxChunk(int maxChunks) throws RemoteException {
        return 12;
    }

    /**
     * The stub itself is the binder handed to binding clients, so all IPC calls land on this
     * object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Replaces the current listener with one that updates a system notification per task and then
     * relays each event to the registered clients.
     */
    void initNotificationListener(){
        taskDownloadListener = new FileDownloadNotificationListener(context, notificationHelper) {


            @Override
            public BaseNotificationItem create(Task task) {
                // Each notification is tied to the task's download id and shows the task name.
                return new NotificationItem(FDServiceSeparateHandler.this.context, task.getDownloadId(), task.name, "demo desc", R.drawable.cast_ic_notification_1);
            }

            @Override
            protected boolean interceptCancel(Task task, BaseNotificationItem notificationItem) {
                return false;
            }

            // super runs first so the notification reflects the new state before clients are told.
            @Override
            public void OnDownloadStarted(Task task, long soFarBytes, long totalBytes) {
                super.OnDownloadStarted(task, soFarBytes, totalBytes);

                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        // A new FileDownloadTransferModel is built for each client, so every
                        // client receives its own snapshot of the task.
                        callbackList.getBroadcastItem(i).OnDownloadStarted(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            // downloadedByte is not forwarded. Clients receive percent, downloadedLength and speed
            // only.
            @Override
            public void onDownloadProcess(Task task, int downloadedByte, double percent, long downloadedLength, int speed) {
                super.onDownloadProcess(task, downloadedByte, percent, downloadedLength, speed);
                int n=callbackList.beginBroadcast();
                // The finally block guarantees exactly one finishBroadcast, even if an unchecked
                // exception leaves the loop.
                try {
                    for(int i=0;i<n;i++) {
                        try {
                            callbackList.getBroadcastItem(i).onDownloadProcess(new FileDownloadTransferModel(task), percent, downloadedLength, speed);
                        } catch (RemoteException e) {
                            // The failure is logged, and the remaining clients still get this
                            // progress update.
                            Log.d("Error", e.toString());
                        }
                    }
                } finally {
                    callbackList.finishBroadcast();
                }
            }

            @Override
            public void connectionLost(Task task, Exception e) {
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        // Only the exception's text is sent, because the Exception object itself
                        // is not passed across the IPC boundary.
                        callbackList.getBroadcastItem(i).connectionLost(new FileDownloadTransferModel(task), e.toString());
                    } catch (RemoteException e1) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            @Override
            public void OnDownloadPaused(Task task, long soFarBytes, long totalBytes) {
                super.OnDownloadPaused(task, soFarBytes, totalBytes);
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadPaused(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            @Override
            public void OnDownloadFinished(Task task, long downloadedLength, long totalBytes) {
                super.OnDownloadFinished(task, downloadedLength, totalBytes);
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadFinished(new FileDownloadTransferModel(task), downloadedLength, totalBytes);
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }


            @Override
            public void OnDownloadRebuildStart(Task task) {
                super.OnDownloadRebuildStart(task);
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadRebuildStart(new FileDownloadTransferModel(task));
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            @Override
            public void OnDownloadRebuildFinished(Task task) {
                super.OnDownloadRebuildFinished(task);
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadRebuildFinished(new FileDownloadTransferModel(task));
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            @Override
            public void OnDownloadCompleted(Task task) {
                super.OnDownloadCompleted(task);
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadCompleted(new FileDownloadTransferModel(task));
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }
        };
    }


    /**
     * Replaces the current listener with one that shows no notification and only relays each event
     * to the registered clients.
     */
    void initSimpleListener(){
        taskDownloadListener = new DownloadManagerListener() {

            @Override
            public void OnDownloadStarted(Task task, long soFarBytes, long totalBytes) {
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadStarted(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            // Progress events are the most frequent ones. This handler uses the same try/finally
            // pairing as the notification variant, so every beginBroadcast is matched with a
            // finishBroadcast.
            @Override
            public void onDownloadProcess(Task task, int downloadedByte, double percent, long downloadedLength, int speed) {
                int n=callbackList.beginBroadcast();
                try {
                    for(int i=0;i<n;i++) {
                        try {
                            callbackList.getBroadcastItem(i).onDownloadProcess(new FileDownloadTransferModel(task), percent, downloadedLength, speed);
                        }catch (RemoteException e) {
                            Log.d("Error", e.toString());
                        }
                    }
                } finally {
                    callbackList.finishBroadcast();
                }
            }

            @Override
            public void connectionLost(Task task, Exception e) {
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).connectionLost(new FileDownloadTransferModel(task), e.toString());
                    } catch (RemoteException e1) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            @Override
            public void OnDownloadPaused(Task task, long soFarBytes, long totalBytes) {
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadPaused(new FileDownloadTransferModel(task), soFarBytes, totalBytes);
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            @Override
            public void OnDownloadFinished(Task task, long downloadedLength, long totalBytes) {
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadFinished(new FileDownloadTransferModel(task), downloadedLength, totalBytes);
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }


            @Override
            public void OnDownloadRebuildStart(Task task) {
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadRebuildStart(new FileDownloadTransferModel(task));
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            @Override
            public void OnDownloadRebuildFinished(Task task) {
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadRebuildFinished(new FileDownloadTransferModel(task));
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }

            @Override
            public void OnDownloadCompleted(Task task) {
                final int n = callbackList.beginBroadcast();
                int i = 0;
                while (i < n) {
                    try {
                        callbackList.getBroadcastItem(i).OnDownloadCompleted(new FileDownloadTransferModel(task));
                    } catch (RemoteException e) {
                        // a failed call (the client process died) skips that client only
                    } catch (Throwable t) {
                        // a callback that throws skips that client only
                    }
                    i++;
                }

                callbackList.finishBroadcast();
            }
        };
    }
}
