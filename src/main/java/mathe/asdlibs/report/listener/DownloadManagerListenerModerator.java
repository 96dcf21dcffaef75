/*
 * Forwards every DownloadManagerListener event to a target that can be replaced. All forwarding
 * methods and setListener are synchronized on the moderator, so only one event is delivered at a
 * time, and a swap waits until the event in progress returns. The target's callbacks run while
 * that lock is held, so a slow callback holds back every other worker that reports through this
 * moderator.
 */
package mathe.asdlibs.report.listener;

import mathe.asdlibs.database.elements.Task;

/**
 * Stands between the chunk workers of DownloadManagerPro and its listener: events from all
 * workers and tasks reach the listener one at a time, and the listener can be swapped while
 * downloads run.
 */
public class DownloadManagerListenerModerator implements DownloadManagerListener {
    /**
     * May be null; every event is then dropped.
     */
    private DownloadManagerListener listener;

    public DownloadManagerListenerModerator(DownloadManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Events already delivered are not replayed; the new listener receives only events that arrive
     * after the swap.
     */
    public synchronized void setListener(DownloadManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void OnDownloadStarted(Task task, long soFarBytes, long totalBytes) {
        // The null check and the call happen under one lock, so setListener(null) cannot slip in
        // between them.
        if (listener != null) listener.OnDownloadStarted(task, soFarBytes, totalBytes);
    }

    @Override
    public synchronized void onDownloadProcess(Task task, int downloadedByte, double percent, long downloadedLength, int speed) {
        if (listener != null) listener.onDownloadProcess(task, downloadedByte, percent, downloadedLength, speed);
    }

    @Override
    public synchronized void connectionLost(Task task, Exception e) {
        if (listener != null) listener.connectionLost(task, e);
    }

    @Override
    public synchronized void OnDownloadPaused(Task task, long soFarBytes, long totalBytes) {
        if (listener != null) listener.OnDownloadPaused(task, soFarBytes, totalBytes);
    }

    @Override
    public synchronized void OnDownloadFinished(Task task, long downloadedLength, long totalBytes) {
        if (listener != null) listener.OnDownloadFinished(task, downloadedLength, totalBytes);
    }

    @Override
    public synchronized void OnDownloadRebuildStart(Task task) {
        if (listener != null) listener.OnDownloadRebuildStart(task);
    }

    @Override
    public synchronized void OnDownloadRebuildFinished(Task task) {
        if (listener != null) listener.OnDownloadRebuildFinished(task);
    }

    @Override
    public synchronized void OnDownloadCompleted(Task task) {
        if (listener != null) listener.OnDownloadCompleted(task);
    }
}
