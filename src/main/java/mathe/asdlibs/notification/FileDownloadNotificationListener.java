/*
 * Turns download events into notification items, which are kept in a shared
 * FileDownloadNotificationHelper under each task's download id. Start, progress and finished
 * events go through update. On the first event for a task, update creates and registers an item,
 * and it then pushes the new byte counts to that item. Pause, lost connection and completion go
 * through cancel. A subclass supplies create for the item type and interceptCancel to keep a
 * notification up.
 */
package mathe.asdlibs.notification;

import android.content.Context;

import mathe.asdlibs.database.elements.Task;
import mathe.asdlibs.report.listener.DownloadManagerListener;

/**
 * Shows one notification per running task, kept up to date by its events, and cancels it when
 * the task pauses, loses its connection or completes, unless interceptCancel says no.
 */
public abstract class FileDownloadNotificationListener implements DownloadManagerListener {
    private final Context context;
    @SuppressWarnings("rawtypes")
    private final FileDownloadNotificationHelper helper;

    @SuppressWarnings("rawtypes")
    public FileDownloadNotificationListener(Context context, FileDownloadNotificationHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    public abstract BaseNotificationItem create(Task task);

    protected abstract boolean interceptCancel(Task task, BaseNotificationItem notificationItem);

    @SuppressWarnings("unchecked")
    private void update(Task task, long sofar, long total) {
        BaseNotificationItem item = helper.get(task.getDownloadId());
        // The first event for a download id creates the item, so a task that is paused and later
        // started again gets a fresh item.
        if (item == null) {
            item = create(task);
            helper.add(item);
        }
        item.update(sofar, total);
    }

    private void cancel(Task task) {
        BaseNotificationItem item = helper.get(task.getDownloadId());
        // When interceptCancel returns true, the item stays both in the helper and on screen, and
        // later events keep updating it.
        if (item != null && !interceptCancel(task, item)) {
            // Once removed from the helper, a later event for this id builds a new item.
            helper.remove(task.getDownloadId());
            item.cancel();
        }
    }

    @Override
    public void OnDownloadStarted(Task task, long soFarBytes, long totalBytes) {
        update(task, soFarBytes, totalBytes);
    }

    @Override
    public void onDownloadProcess(Task task, int downloadedByte, double percent, long downloadedLength, int speed) {
        // The total comes from task.size, because onDownloadProcess carries no total byte count.
        update(task, downloadedLength, task.size);
    }

    @Override
    public void connectionLost(Task task, Exception e) {
        cancel(task);
    }

    @Override
    public void OnDownloadPaused(Task task, long soFarBytes, long totalBytes) {
        cancel(task);
    }

    @Override
    public void OnDownloadFinished(Task task, long downloadedLength, long totalBytes) {
        // Finishing only updates the bar; the notification stays until OnDownloadCompleted cancels
        // it after the rebuild.
        update(task, downloadedLength, totalBytes);
    }

    @Override
    public void OnDownloadRebuildStart(Task task) {
    }

    @Override
    public void OnDownloadRebuildFinished(Task task) {
    }

    @Override
    public void OnDownloadCompleted(Task task) {
        cancel(task);
    }
}
