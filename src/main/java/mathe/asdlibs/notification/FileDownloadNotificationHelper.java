/*
 * Maps notification ids to items in a SparseArray, which is not thread-safe, so every access is
 * synchronized on the helper.
 */
package mathe.asdlibs.notification;

import android.util.SparseArray;

/**
 * The notification items of the running tasks, by id.
 */
public class FileDownloadNotificationHelper<T extends BaseNotificationItem> {
    private final SparseArray<T> items = new SparseArray<>();

    public synchronized T get(int id) {
        return items.get(id);
    }

    public synchronized void add(T item) {
        items.put(item.getId(), item);
    }

    /**
     * Returns the item that was removed, or null when nothing was stored under the id.
     */
    public synchronized T remove(int id) {
        T item = items.get(id);
        items.remove(id);
        return item;
    }
}
