/*
 * Drives MainActivity end to end under Robolectric. Links are fed to the browser tab's
 * WebViewClient, downloads run through the app against a TestFileServer, and the tests watch the
 * download list through the static utls.adapter. Robolectric's main looper runs posted work only
 * when the test idles it, so waitFor alternates real-time sleeps with idling. Each test gets a
 * fresh server and activity in setUp and has both stopped afterwards. The tests treat state 2 as
 * running, 3 as paused and 5 as complete.
 */
package downloaders.idmaro.com.videodownloder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mathe.asdlibs.ServiceHost;
import mathe.asdlibs.TestFileServer;
import mathe.asdlibs.database.elements.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The app from its start, MainActivity, with a local HTTP server of the test's own serving a small file. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestFileServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // server.data holds the served bytes, which the tests compare against the saved files.
        server = new TestFileServer(960 * 1024, true);
        ServiceHost.bind();
        start();
    }

    @After
    public void tearDown() {
        // controller is null when setUp failed before start; in that case only the server is
        // stopped.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private void start() {
        // setup runs create, start, resume and visible, so the pager and the list exist when it
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private String url(String name) {
        return server.url(name);
    }

    private void idle() {
        // Advances the paused main looper's clock by 50 ms and runs every task that falls due,
        // such as posted list updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private TestPagerAdapter pages() {
        return (TestPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
    }

    private WebView browser() {
        return pages().getbrowser();
    }

    private AbsListView list() {
        // Read through utls's static field rather than from the activity.
        return utls.mListView;
    }

    private Task task(int row) {
        return utls.adapter.getItem(row);
    }

    private int state(int row) {
        // Status is looked up by the task's download id, not by row position.
        return utls.adapter.getStatus(task(row).getDownloadId());
    }

    private void waitFor(int row, int wanted) throws InterruptedException {
        // Gives up after 20 s of real time; the final assertEquals then reports the state that was
        // actually reached.
        long end = System.currentTimeMillis() + 20000;
        while (state(row) != wanted && System.currentTimeMillis() < end) {
            // The sleep lets download threads run, and idle then delivers whatever they posted to
            // the main looper.
            Thread.sleep(20);
            idle();
        }
        idle();
        assertEquals(wanted, state(row));
    }

    private View row(int i) {
        AbsListView l = list();
        // The list is measured and laid out at 480 by 2000 px, so its rows exist as child views
        // even without a window.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 2000);
        // Children are indexed from the first visible position; getChildAt returns null when row i
        // has no view, for example after the last row is removed.
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void startFromBrowser(String url) {
        WebView web = browser();
        // Calls the WebViewClient's override hook directly, as a tapped link would, so the app's
        // download handling receives the URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    /** Removes the first row through its dialog, with the given button. */
    private void removeFirstRow(int button) {
        // The remove button opens a dialog, and the button chosen there decides whether the file
        // is kept or deleted.
        row(0).findViewById(R.id.remove).performClick();
        idle();
        dialog().getButton(button).performClick();
        idle();
    }

    private File saved(Task t) {
        // Reads the row back from the database, so the path uses the stored save_address1 and
        // name.
        Task stored = utls.adapter.dm.tasksDataSource.getTaskInfo(t.getDownloadId());
        return new File(stored.save_address1, stored.name);
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void opensOnDownloadsAndTheTabsSwitchPages() {
        TabIndicator tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Downloads", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Browser", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertTrue(MainActivity.show);
        // Clicking a tab moves the pager to its page and moves the selected state to that tab.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(0).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aTappedMp4LinkDownloadsAndCompletesInTheList() throws Exception {
        startFromBrowser(url("clip.mp4"));
        // The row already exists when startFromBrowser returns, before any bytes arrive.
        assertEquals(1, utls.adapter.getCount());
        waitFor(0, 5);
        assertArrayEquals(server.data, Files.readAllBytes(saved(task(0)).toPath()));
        View row = row(0);
        // Named after the page title (which Robolectric's WebView gives as the loaded address).
        assertEquals(utls.adapter.makeSafeFilename(browser().getTitle(), "mp4"), text(row, R.id.title));
        assertEquals("100%", text(row, R.id.percent));
        assertTrue(text(row, R.id.message).startsWith("saved to "));
    }

    @Test
    public void aVideoTheScriptReportsDownloadsUnderThePageTitle() throws Exception {
        // The injected script must be a javascript: URL that calls the video method of the
        // LionBridg interface.
        assertTrue(script.script().startsWith("javascript:"));
        assertTrue(script.script().contains("LionBridg.video("));
        AjaxHandler bridge = (AjaxHandler) shadowOf(browser()).getJavascriptInterface("LionBridg");
        // AjaxHandler.title is static and can survive from earlier tests, so it is cleared before
        // the call.
        AjaxHandler.title = "";
        bridge.video(url("v.mp4"), "My Clip");
        idle();
        assertEquals("My Clip", AjaxHandler.title);
        assertEquals(1, utls.adapter.getCount());
        waitFor(0, 5);
        // The reported title becomes the file name: in 'My Clip' the space is replaced by an
        // underscore, and '.mp4' is added.
        assertEquals("My_Clip.mp4", task(0).name);
        assertArrayEquals(server.data, Files.readAllBytes(saved(task(0)).toPath()));
    }

    @Test
    public void theRowPausesResumesOpensAndShares() throws Exception {
        // slowMillis slows the server, so the download is still running when the test pauses it.
        server.slowMillis = 100;
        startFromBrowser(url("slow.mp4"));
        waitFor(0, 2);
        // On a running row, Img_clic asks first, and the positive button pauses the download.
        row(0).findViewById(R.id.Img_clic).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(0, 3);
        assertEquals("Download Paused...", text(row(0), R.id.message));

        // Back to full speed; a second Img_clic on the paused row resumes it without a dialog.
        server.slowMillis = 0;
        row(0).findViewById(R.id.Img_clic).performClick();
        waitFor(0, 5);
        assertArrayEquals(server.data, Files.readAllBytes(saved(task(0)).toPath()));

        // On a completed row, the same button opens the file with ACTION_VIEW as video/mp4.
        row(0).findViewById(R.id.Img_clic).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertEquals(Uri.fromFile(saved(task(0))), open.getData());

        row(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void aThumbnailThatCannotBeCachedStillCompletesTheRow() throws Exception {
        File notAFolder = File.createTempFile("thumbs", ".file");
        notAFolder.deleteOnExit();
        // The cache path lies under a regular file, so no folder can be made there and thumbnail
        // caching has to fail.
        utls.adapter.file_pathcashe = new File(notAFolder, "cache").getPath();
        // Slowed, so the row is laid out while the download is still running.
        server.slowMillis = 20;
        startFromBrowser(url("nocache.mp4"));
        assertNotNull(row(0));
        waitFor(0, 5);
        assertEquals("100%", text(row(0), R.id.percent));
    }

    @Test
    public void aPageConfirmIsAnsweredAsCancelled() {
        WebView web = browser();
        // The handler given to JsResult does nothing, so only the shadow records the outcome.
        JsResult result = new JsResult(r -> { });
        // true means the client handled the prompt itself, and the result is cancelled rather than
        // confirmed.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, url("page"), "Leave?", result));
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void afterARestartAnUnfinishedTaskShowsPaused() throws Exception {
        server.slowMillis = 100;
        startFromBrowser(url("restart.mp4"));
        waitFor(0, 2);
        // Pauses through utls.adapter.dm directly instead of through the row's dialog.
        utls.adapter.dm.pauseDownload(task(0).getDownloadId());
        waitFor(0, 3);
        // Destroys the activity and builds a new one; the new activity rebuilds its list, and the
        // unfinished task comes back as paused.
        controller.pause().stop().destroy();
        start();
        assertEquals(1, utls.adapter.getCount());
        View row = row(0);
        assertEquals("Download Paused...", text(row, R.id.message));
    }

    @Test
    public void removeFromTheListKeepsTheFile() throws Exception {
        startFromBrowser(url("keep.mp4"));
        waitFor(0, 5);
        File file = saved(task(0));
        // BUTTON_POSITIVE removes only the row; the file on disk stays.
        removeFirstRow(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, utls.adapter.getCount());
        assertTrue(file.exists());
    }

    @Test
    public void removeFromTheListAndStorageDeletesTheFile() throws Exception {
        startFromBrowser(url("drop.mp4"));
        waitFor(0, 5);
        File file = saved(task(0));
        // BUTTON_NEGATIVE removes the row and deletes the saved file as well.
        removeFirstRow(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, utls.adapter.getCount());
        assertFalse(file.exists());
    }

    @Test
    public void theSameLinkTappedTwiceKeepsOneRowThatCanBeRemoved() throws Exception {
        startFromBrowser(url("holiday.mp4"));
        waitFor(0, 5);
        // A second tap on a link already in the list adds no new row.
        startFromBrowser(url("holiday.mp4"));
        assertEquals(1, utls.adapter.getCount());
        removeFirstRow(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, utls.adapter.getCount());
        assertNull(row(0));
    }

    @Test
    public void twoLinksOnOnePageAreSavedUnderTheirOwnNames() throws Exception {
        // A second server of 700 KB, so the two downloads have different contents to compare.
        TestFileServer other = new TestFileServer(700 * 1024, true);
        try {
            startFromBrowser(url("holiday.mp4"));
            waitFor(0, 5);
            startFromBrowser(other.url("concert.mp4"));
            assertEquals(2, utls.adapter.getCount());
            waitFor(1, 5);
            String first = text(row(0), R.id.title);
            int dot = first.lastIndexOf('.');
            // Both titles come from the same page, so the second file gets '-1' before its
            // extension: 'page.mp4' is followed by 'page-1.mp4'.
            assertEquals(first.substring(0, dot) + "-1" + first.substring(dot), text(row(1), R.id.title));
            assertArrayEquals(server.data, Files.readAllBytes(saved(task(0)).toPath()));
            assertArrayEquals(other.data, Files.readAllBytes(saved(task(1)).toPath()));
        } finally {
            other.stop();
        }
    }

    @Test
    public void backGoesBackInTheBrowser() {
        WebView web = browser();
        ShadowWebView shadow = shadowOf(web);
        // With history to go back to, the back key navigates the WebView instead of closing the
        // activity.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
