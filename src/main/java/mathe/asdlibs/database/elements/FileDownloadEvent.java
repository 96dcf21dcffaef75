/*
 * Pairs a Task with a Runnable; callback stores the Runnable and returns the same event, so it can
 * be chained after the constructor.
 */
package mathe.asdlibs.database.elements;

/**
 * An event about a task, with an optional callback to run once it is handled.
 */
public class FileDownloadEvent {
    private final Task task;
    private Runnable callback;

    public FileDownloadEvent(Task task) {
        this.task = task;
    }

    public FileDownloadEvent callback(Runnable callback) {
        this.callback = callback;
        return this;
    }
}
