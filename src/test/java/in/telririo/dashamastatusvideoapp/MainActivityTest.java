/*
 * Drives MainActivity against the FeedTest server, covering five behaviours: the feed filling a
 * two-column grid, a failed or error reply sending the user to NoInternet, the share button, the
 * double-back exit and the permission request. Each test builds its own activity with
 * setupActivity, which runs create, start and resume, so the feed call is sent during setup.
 */
package in.telririo.dashamastatusvideoapp;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends FeedTest {

    @Test
    public void showsTheFeedInATwoColumnGrid() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The progress view is visible while the feed call is pending, which is why answer() comes
        // only after this check.
        assertEquals(View.VISIBLE, activity.pd.getVisibility());
        // The ad view writes this line when loadAd is called, so entry 0 shows that the banner was
        // requested during setup.
        assertEquals("banner ad requested; the stand-in serves none", ShadowLog.getLogsForTag("Ads").get(0).msg);
        answer();

        // The feed goes to this path as a form body of cat_id=254.
        assertPosted("/feed/video/bycatid");
        // Returns once the progress view is GONE, which happens after the reply has been handled,
        // or after 5 s.
        waitGone(activity.pd);

        RecyclerView rv = laidOut(activity.findViewById(R.id.rv));
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        View item = rv.getChildAt(1);
        assertEquals("Aarti Maa", ((TextView) item.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals(Main.VIDEO_PATH + "aarti.mp4", shadowOf((VideoView) item.findViewById(R.id.video)).getVideoURIString());
        assertEquals(R.drawable.videoicon, shadowOf(((ImageView) item.findViewById(R.id.videoimg)).getDrawable()).getCreatedFromResId());
        assertNotNull(item.getAnimation());
    }

    @Test
    public void feedFailureHandsOverToNoInternet() throws Exception {
        // The dropped connection makes the call fail. The activity then hides progress, shows a
        // toast, starts NoInternet and finishes, which waitFor detects through isFinishing.
        fail();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(activity::isFinishing);

        assertEquals(View.GONE, activity.pd.getVisibility());
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        assertEquals(NoInternet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The same server serves both activities in turn. An HTTP 500 reply must take the same
        // route as a dropped connection.
        server.enqueue(new MockResponse().setResponseCode(500));
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(activity::isFinishing);
        assertEquals(NoInternet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharesTheApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.iv_share).performClick();
        assertSharesTheApp(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Shared with VideoPageTest, so both share buttons must send this same plain-text intent.
     */
    static void assertSharesTheApp(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("Hey check out my app at: https://play.google.com/store/apps/details?id=in.telririo.dashamastatusvideoapp",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first press only shows a toast and arms the exit.
        activity.onBackPressed();
        assertEquals("Please click back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Exactly 2000 ms later, the next press counts as a first press again and does not finish.
        // Only the press right after it exits, so the window is shorter than 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForPermissionsOnlyWhenOneIsMissing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With nothing granted, all four permissions are asked for together, in this order.
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_WIFI_STATE, ACCESS_NETWORK_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once all four are granted to the application, a new activity requests nothing at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
                ACCESS_WIFI_STATE, ACCESS_NETWORK_STATE);
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission());
    }
}
