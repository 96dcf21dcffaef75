/*
 * Callback contract through which each task's lifecycle, its progress with speed, and early stops
 * are reported to one listener.
 */
package mathe.asdlibs.report.listener;

import mathe.asdlibs.database.elements.Task;

/**
 * Events of one download, in the order they come: started, progress, finished (all bytes in),
 * rebuild start and finish (chunks joined into the final file), completed. A pause or a lost
 * connection ends the run early.
 */
public interface DownloadManagerListener {
    void OnDownloadStarted(Task task, long soFarBytes, long totalBytes);

    /**
     * percent is 0 to 100, downloadedLength the bytes in so far and speed in KB/s.
     */
    void onDownloadProcess(Task task, int downloadedByte, double percent, long downloadedLength, int speed);

    void connectionLost(Task task, Exception e);

    void OnDownloadPaused(Task task, long soFarBytes, long totalBytes);

    /**
     * Comes before the rebuild events, so the file is not yet in its final form here.
     */
    void OnDownloadFinished(Task task, long downloadedLength, long totalBytes);

    void OnDownloadRebuildStart(Task task);

    void OnDownloadRebuildFinished(Task task);

    /**
     * The last event of a successful run, arriving after the rebuild.
     */
    void OnDownloadCompleted(Task task);
}
