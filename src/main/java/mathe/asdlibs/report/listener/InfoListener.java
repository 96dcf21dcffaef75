/*
 * Single-callback interface for a Task's size lookup, reporting the Long size and whether the
 * lookup succeeded.
 */
package mathe.asdlibs.report.listener;

import mathe.asdlibs.database.elements.Task;

/**
 * Result of Task.getInfo: the size and true, or null and false when the lookup failed.
 */
public interface InfoListener {
    void OnDownloadInfo(Task task, Long size, Boolean success);
}
