/*
 * Holds a notification's fixed id, title and description plus the latest progress pair. update
 * stores sofar and total and then calls show, so a subclass renders from the getters and
 * implements only show and cancel.
 */
package mathe.asdlibs.notification;

/**
 * One task's notification: its title and description, and the progress it shows.
 */
public abstract class BaseNotificationItem {
    private final int id;
    private final String title;
    private final String desc;
    private long sofar;
    private long total;

    public BaseNotificationItem(int id, String title, String desc) {
        this.id = id;
        this.title = title;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public long getSofar() {
        return sofar;
    }

    public long getTotal() {
        return total;
    }

    public void update(long sofar, long total) {
        // Both values are stored before show runs, so show reads a matching pair.
        this.sofar = sofar;
        this.total = total;
        show();
    }

    public abstract void show();

    public abstract void cancel();
}
