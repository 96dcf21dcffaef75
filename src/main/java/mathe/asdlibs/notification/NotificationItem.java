/*
 * Renders a BaseNotificationItem as an ongoing system notification on a low-importance channel.
 * The constructor registers that channel on Android O and later, where channels are required. show
 * builds and posts the notification again under the item's id on every progress update, and cancel
 * removes it by the same id.
 */
package mathe.asdlibs.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * A system notification with the task's title and its download progress.
 */
public class NotificationItem extends BaseNotificationItem {
    private static final String CHANNEL_ID = "downloads";
    private final Context context;
    private final int icon;

    public NotificationItem(Context context, int id, String title, String desc, int icon) {
        super(id, title, desc);
        this.context = context;
        this.icon = icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void show() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Percent is bytes so far times 100 divided by the total: 491520 of 983040 gives 50. A
        // total of 0 or less gives 0 instead of dividing by zero.
        int percent = getTotal() > 0 ? (int) (getSofar() * 100 / getTotal()) : 0;
        // Posting with the same id replaces the earlier notification; the bar is indeterminate
        // while the total is not above zero.
        manager.notify(getId(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(getTitle())
                .setContentText(getDesc() + " " + percent + "%")
                .setProgress(100, percent, getTotal() <= 0)
                .setOngoing(true)
                .build());
    }

    @Override
    public void cancel() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getId());
    }
}
