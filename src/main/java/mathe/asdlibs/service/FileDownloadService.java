/*
 * Android Service that passes its start, bind and destroy calls to an IFileDownloadServiceHandler.
 * The handler is built in onCreate, which the system runs before any of those calls.
 */
package mathe.asdlibs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The download service: one FDServiceSeparateHandler runs the downloads and is the binder that
 * clients talk to.
 */
public class FileDownloadService extends Service {
    private IFileDownloadServiceHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new FDServiceSeparateHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY: if the system kills the process, the service is not restarted only to
        // receive a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return handler.onBind(intent);
    }

    @Override
    public void onDestroy() {
        handler.onDestroy();
        super.onDestroy();
    }
}
