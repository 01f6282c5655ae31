/*
 * Tests VideoPage, the screen for one video, both on its own and as opened from MainActivity's
 * grid. It covers playback of the intent's url, the related grid loaded from the second feed path,
 * downloading with a progress dialog and completion broadcast, sharing through three apps, back
 * navigation and the interstitial on leaving. Pages come from open(), which sets the url and title
 * extras. The download tests drive Robolectric's download manager by hand, changing byte counts
 * and status on the recorded request and sending the completion broadcast themselves.
 * messageAfterPolls and waitFor give the page's progress timer real and looper time to run.
 */
package in.telririo.dashamastatusvideoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Applies to every test in the class, replacing the default download manager shadow.
 */
@Config(shadows = VideoPageTest.ShadowAndroidDownloadManager.class)
public class VideoPageTest extends FeedTest {

    /** Android's download cursor answers a total size of -1 until it is known; the host's answers 0. */
    @Implements(DownloadManager.class)
    public static class ShadowAndroidDownloadManager extends ShadowDownloadManager {
        @Override
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Only getLong is overridden, so every other column and method passes straight through
            // to the shadow's cursor.
            return new CursorWrapper(super.query(query)) {
                @Override
                public long getLong(int column) {
                    long value = super.getLong(column);
                    // Only a zero in the total-size column is rewritten. Before setTotalSize it
                    // reads -1. After setTotalSize(40_000_000) the real value passes through. A
                    // bytes-so-far value of 0 stays 0.
                    return value == 0 && column == getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES) ? -1 : value;
                }
            };
        }
    }

    static VideoPage open(String url, String title) {
        // videourl carries the bare file name as it appears in the feed, not the full address.
        Intent intent = new Intent().putExtra("videourl", url).putExtra("videotitle", title);
        // setup runs create, start and resume, so playback starts and the related-videos call is
        // sent before this returns.
        return Robolectric.buildActivity(VideoPage.class, intent).setup().get();
    }

    static ShadowVideoView player(VideoPage page) {
        // The player view's Robolectric VideoView shadow records the URI that was set and the last
        // start or stop.
        return shadowOf((android.widget.VideoView) page.findViewById(R.id.video12));
    }

    @Test
    public void tappingAGridItemOpensItsVideo() throws Exception {
        answer();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitGone(main.pd);
        laidOut(main.findViewById(R.id.rv)).getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPage.class.getName(), intent.getComponent().getClassName());

        // Cleared so that entry 0 below is this page's banner, not MainActivity's.
        ShadowLog.clear();
        // Only create() runs, yet the video is already started, so playback begins in onCreate.
        VideoPage page = Robolectric.buildActivity(VideoPage.class, intent).create().get();
        assertEquals("Aarti Maa", page.tv_title.getText().toString());
        assertEquals(Main.VIDEO_PATH + "aarti.mp4", player(page).getVideoURIString());
        assertEquals(ShadowVideoView.START, player(page).getCurrentVideoState());
        assertEquals("banner ad requested; the stand-in serves none", ShadowLog.getLogsForTag("Ads").get(0).msg);
        // Each of the four action icons carries a ScaleAnimation.
        for (View icon : new View[] {page.whatsapp, page.instagram, page.facebook, page.download}) {
            assertTrue(icon.getAnimation() instanceof ScaleAnimation);
        }
    }

    @Test
    public void showsRelatedVideosThatOpenTheirOwnPage() throws Exception {
        VideoPage page = open("garba.mp4", "Garba Night");
        assertEquals(View.VISIBLE, page.pd.getVisibility());
        answer();
        // The related list posts the same cat_id=254 form to the second path.
        assertPosted("/feed/video/bycatid2");
        waitGone(page.pd);

        RecyclerView rv = laidOut(page.rv);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals("Aarti Maa", ((TextView) rv.getChildAt(1).findViewById(R.id.tvtitle)).getText().toString());
        // The new page receives the raw feed url. VideoPage adds VIDEO_PATH itself, as the first
        // test shows.
        rv.getChildAt(1).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("aarti.mp4", intent.getStringExtra("videourl"));
        assertEquals("Aarti Maa", intent.getStringExtra("videotitle"));
    }

    @Test
    public void relatedVideosFailureToastsAndStays() throws Exception {
        // Unlike MainActivity, a failure here shows a toast and keeps the page open.
        fail();
        VideoPage page = open("garba.mp4", "Garba Night");
        waitGone(page.pd);
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        server.enqueue(new MockResponse().setResponseCode(500));
        page = open("garba.mp4", "Garba Night");
        waitGone(page.pd);
        // Toasts are reset between tests, so 2 means one toast for the dropped connection and one
        // for the 500.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(page.isFinishing());
    }

    @Test
    public void downloadsShowingProgressAndIgnoresOtherDownloads() throws Exception {
        // The title "Garba Night/Part\1" becomes "GarbaNight_Part_1.mp4": the space is removed,
        // the slash and backslash become underscores, and ".mp4" is appended.
        VideoPage page = open("garba.mp4", "Garba Night/Part\\1");
        page.download.performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The message is fixed text, not the video title.
        assertEquals("Downloading MainActivity", shadowOf(dialog).getMessage().toString());

        ShadowDownloadManager manager = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
        // refvideoid holds the id the download was queued under, which keys the request in the
        // manager.
        DownloadManager.Request request = manager.getRequest(page.refvideoid);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals(Uri.parse(Main.VIDEO_PATH + "garba.mp4"), shadowRequest.getUri());
        assertEquals("GarbaNight_Part_1.mp4", shadowRequest.getTitle().toString());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "GarbaNight_Part_1.mp4")), shadowRequest.getDestination());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowRequest.getNotificationVisibility());

        // With bytes known but the total reading -1 through the wrapper above, no percentage is
        // shown.
        shadowRequest.setBytesSoFar(30_000_000);
        assertEquals("Downloading MainActivity", messageAfterPolls(dialog));
        // 30,000,000 of 40,000,000 bytes is 75%, which is appended as " (75%)".
        shadowRequest.setTotalSize(40_000_000);
        waitFor(() -> shadowOf(dialog).getMessage().toString().endsWith("(75%)"));
        assertEquals("Downloading MainActivity (75%)", shadowOf(dialog).getMessage().toString());

        // A completion broadcast for another download id must leave the dialog open.
        complete(page, page.refvideoid + 1);
        assertTrue(dialog.isShowing());
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The page's own id closes the dialog, starts nothing and unregisters the completion
        // receiver.
        complete(page, page.refvideoid);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(shadowOf(page.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        assertStoppedPolling(shadowRequest, dialog);
    }

    @Test
    public void progressStopsWhenTheDownloadIsRemovedOrThePageCloses() throws Exception {
        // The default handler sees uncaught exceptions from threads other than the test's own. The
        // 50 ms sleep gives any poller time to query a download that has been removed.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        VideoPage page = open("garba.mp4", "Garba Night");
        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        page.download.performClick();
        dm.remove(page.refvideoid);
        Thread.sleep(50);
        // Reset so that the collector does not outlive this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), crashes);

        page.download.performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Closing the page with a second download running must also stop its progress polling.
        page.onBackPressed();
        assertStoppedPolling(shadowOf(shadowOf(dm).getRequest(page.refvideoid)), dialog);
    }

    /** Moves the download on and checks that the dialog no longer follows it. */
    static void assertStoppedPolling(ShadowDownloadManager.ShadowRequest request, ProgressDialog dialog) throws Exception {
        String message = messageAfterPolls(dialog);
        // These values would read 50%, so an unchanged message shows that no poll ran.
        request.setTotalSize(200);
        request.setBytesSoFar(100);
        assertEquals(message, messageAfterPolls(dialog));
    }

    /** The dialog's message once the progress timer has had time for a few polls. */
    static String messageAfterPolls(ProgressDialog dialog) throws Exception {
        // The sleep lets the timer run in real time, and idle then runs whatever it posted to the
        // main looper.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    static void complete(VideoPage page, long id) {
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Robolectric delivers the broadcast through the main looper, so the receiver runs only on
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharesTheDownloadedVideoToEachApp() {
        VideoPage page = open("garba.mp4", "Garba Night");
        // The file name is the title with the space removed, plus .mp4.
        String file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/GarbaNight.mp4";
        View[] icons = {page.whatsapp, page.instagram, page.facebook};
        String[][] targets = {{"com.whatsapp", "*/*"}, {"com.instagram.android", "video/*"}, {"com.facebook.katana", "video/*"}};
        for (int i = 0; i < icons.length; i++) {
            icons[i].performClick();
            // Sharing waits for this download's completion broadcast, so the chooser is only read
            // after complete().
            complete(page, page.refvideoid);
            Intent chooser = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share video", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(targets[i][0], share.getPackage());
            assertEquals(targets[i][1], share.getType());
            assertEquals(file, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            // Exactly one chooser per icon, so nothing remains queued for the next round.
            assertNull(shadowOf(page).getNextStartedActivity());
        }
    }

    @Test
    public void sharesTheApp() {
        VideoPage page = open("garba.mp4", "Garba Night");
        page.iv_share.performClick();
        MainActivityTest.assertSharesTheApp(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void backArrowAndBackKeyCloseThePage() {
        VideoPage page = open("garba.mp4", "Garba Night");
        page.iv_back.performClick();
        assertTrue(page.isFinishing());

        page = open("garba.mp4", "Garba Night");
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // The back key also stops the player.
        assertEquals(ShadowVideoView.STOP, player(page).getCurrentVideoState());
    }

    @Test
    public void leavingRequestsAnInterstitialThatTheStandInNeverLoads() {
        VideoPage page = open("garba.mp4", "Garba Night");
        // Cleared so that the banner's log line from setup is not entry 0.
        ShadowLog.clear();
        page.onBackPressed();
        assertEquals("interstitial ad requested; the stand-in serves none", ShadowLog.getLogsForTag("Ads").get(0).msg);
        // The interstitial never reports loaded here, so after 2 s of looper time the page takes
        // its not-loaded branch and logs under tag "TAG".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("The interstitial wasn't loaded yet.", ShadowLog.getLogsForTag("TAG").get(0).msg);
    }
}
