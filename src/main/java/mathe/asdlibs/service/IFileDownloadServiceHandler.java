/*
 * The three service lifecycle calls that FileDownloadService forwards with the same arguments; the
 * binder from onBind is what clients receive.
 */
package mathe.asdlibs.service;

import android.content.Intent;
import android.os.IBinder;

/**
 * What the download service hands on to its handler.
 */
public interface IFileDownloadServiceHandler {
    void onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);

    void onDestroy();
}
