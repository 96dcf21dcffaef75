/*
 * Runs a whole app start under Robolectric. It writes one sample into a folder, serves that folder
 * through VideoSites, binds the download service, builds MainActivity through its lifecycle, then
 * draws the decor view into a bitmap and walks its view tree. The sites and the service are
 * started before the activity because its pages may use them as soon as they are created.
 */
package downloaders.idmaro.com.videodownloder;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import mathe.asdlibs.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.VideoSites;

/**
 * The host's part of starting the app: Robolectric stands in for Android. It starts the stand-in
 * video sites (stubs/server) with one sample video, binds the download service, starts
 * MainActivity, saves a picture of the screen to target/app-start.png and prints the texts the
 * screen shows. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        File samples = new File("target/standin/start-samples");
        VideoSites.writeSample(samples, "sample1", new byte[64 * 1024], "title=Sample video", "seconds=10");
        VideoSites.start(samples);
        ServiceHost.bind();
        // setup() runs create, start, postCreate, resume and visible, so MainActivity.show is true
        // when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup posted to the main looper, so the screen is drawn after those tasks.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi density 2, so the bitmap is 720 by
        // 1280 pixels once the decor view is laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath() + "; it shows:");
        print(screen);
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children, so only what the
        // screen shows is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth first, in child index order, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
