/*
 * Exercises the quality picker for video-page links. tap writes a sample for a video id, starts
 * VideoSites over the samples folder, and feeds an anchor link to the browser's WebViewClient,
 * which shows a dialog at once. pickAndDownload waits for the MaterialDialog that lists the
 * qualities, clicks one, and waits until the download list holds one completed task with the
 * expected bytes. The last test covers the case with no sample, where the app must close the
 * spinner and show a toast.
 */
package downloaders.idmaro.com.videodownloder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import mathe.asdlibs.ServiceHost;
import mathe.asdlibs.database.elements.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.VideoSites;

/**
 * A YouTube link tapped in the browser: the spinner, the dialog of qualities from the stand-in
 * video sites (stubs/server), and the picked quality downloading through the app's service.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityDialogTest {
    /**
     * Refilled with random bytes on every tap, so each test compares against its own content.
     */
    private final byte[] video = new byte[120_000];

    /**
     * Taps a YouTube link to video id in the browser; the stand-in knows the video when props are
     * given.
     */
    private void tap(String id, String... props) throws Exception {
        new Random().nextBytes(video);
        File dir = new File("target/standin/app-samples");
        // Without props no sample is written, so VideoSites does not know the id.
        if (props.length > 0) VideoSites.writeSample(dir, id, video, props);
        VideoSites.start(dir);
        ServiceHost.bind();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = ((TestPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getbrowser();
        String link = "http://www.youtube.com/watch?v=" + id;
        // The WebView is given an anchor hit-test result for the link, as a real tap on it would
        // produce.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void pickAndDownload(String id, String props) throws Exception {
        tap(id, "title=Sample clip", props);
        // Polls until the latest dialog is the MaterialDialog of qualities.
        assertTrue(ServiceHost.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 30));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The four labels come in this order, so list child 1 is 'mp4 (480 x 360) ', the entry
        // clicked below.
        assertEquals(Arrays.asList("mp4 (1280 x 720 HD) ", "mp4 (480 x 360) ", "webm (480 x 360) ", "3gp (176 x 144) "),
                Arrays.asList(dialog.getItems().stream().map(CharSequence::toString).toArray()));
        RecyclerView list = dialog.getRecyclerView();
        // Measured and laid out so that the RecyclerView creates its item views and child 1 can be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();

        // Done when the only row reports state 5, the value the other tests treat as complete.
        assertTrue(ServiceHost.await(() -> utls.adapter.getCount() == 1 && utls.adapter.getStatus(utls.adapter.getItem(0).getDownloadId()) == 5, 30));
        Task task = utls.adapter.dm.tasksDataSource.getTaskInfo(utls.adapter.getItem(0).getDownloadId());
        // The picked 360-pixel mp4 is saved with a '_360p.mp4' suffix; on failure, the assertion
        // message shows the name.
        assertTrue(task.name, task.name.endsWith("_360p.mp4"));
        assertArrayEquals(video, Files.readAllBytes(new File(task.save_address1, task.name).toPath()));
    }

    @Test
    public void aYoutubeLinkListsQualitiesAndThePickedOneDownloads() throws Exception {
        pickAndDownload("app1", "seconds=12");
    }

    @Test
    public void aRestrictedVideoListsQualitiesAndThePickedOneDownloads() throws Exception {
        pickAndDownload("app2", "restricted=true");
    }

    @Test
    public void aLinkToNoVideoClosesTheSpinnerAndSaysSo() throws Exception {
        tap("nosuch");
        // one task at a time: while the spinner animates, the main looper never comes to idle
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 30_000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            // While the looper is idle, sleep so that background work can post; otherwise run one
            // task only, so the animation cannot keep the loop busy for ever.
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_video), ShadowToast.getTextOfLatestToast());
        // Once the no-video toast has appeared, the spinner dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
