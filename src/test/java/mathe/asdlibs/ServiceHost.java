/*
 * Makes FileDownloadService reachable in a Robolectric test, and gives tests a loop that waits for
 * work running on other threads.
 */
package mathe.asdlibs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import mathe.asdlibs.service.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of binding: Robolectric creates the download service and hands its binder to
 * whoever binds to it.
 */
public class ServiceHost {
    public static IBinder bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.class);
        // create() runs the service's onCreate before onBind hands out the binder.
        IBinder binder = Robolectric.buildService(FileDownloadService.class, intent).create().get().onBind(intent);
        // From now on, bindService for this component in the application connects to this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.class), binder);
        return binder;
    }

    /**
     * Runs the main looper until the condition holds or the seconds are up.
     */
    public static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The seconds are turned into a long before multiplying. The main looper is idled before
        // each check so callbacks posted to it run, and with 0 seconds the condition is never
        // checked and the result is false.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }
}
