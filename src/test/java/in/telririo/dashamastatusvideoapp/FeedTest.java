/*
 * Base class for the app's Robolectric tests. Before each test, a MockWebServer is started and its
 * address is written into the app's static Main.url and Main.VIDEO_PATH. After the test, the
 * server is shut down. Subclasses call answer() or fail() to decide the fate of the next feed
 * call, check the sent request with assertPosted, and then let the app handle the reply by pumping
 * the main looper through waitFor. Grids must pass through laidOut before their children can be
 * read.
 */
package in.telririo.dashamastatusvideoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Points the app's settings at a MockWebServer that plays the feed, and runs the main looper until a call is answered. */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTest {
    /**
     * Both videos are in category 254, the cat_id that assertPosted expects in the request body.
     * Tests read the second entry, "Aarti Maa", from grid child 1.
     */
    static final String FEED = "{\"data\":[{\"id\":\"1\",\"categoryid\":\"254\",\"videotitle\":\"Garba Night\",\"url\":\"garba.mp4\"},"
            + "{\"id\":\"2\",\"categoryid\":\"254\",\"videotitle\":\"Aarti Maa\",\"url\":\"aarti.mp4\"}]}";

    /**
     * JUnit makes a new instance for each test, so every test gets its own server, request record
     * and reply queue.
     */
    MockWebServer server = new MockWebServer();

    @Before
    public void pointAtServer() throws Exception {
        server.start();
        Main.url = server.url("/").toString();
        Main.VIDEO_PATH = Main.url + "upload/";
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Queues exactly one reply. The queue-backed server hands replies out in order and holds a
     * request until one is queued, so a test may answer after the activity has already sent its
     * call.
     */
    void answer() {
        server.enqueue(new MockResponse().setBody(FEED));
    }

    void assertPosted(String path) throws Exception {
        // If no request arrives within 5 s, this returns null and the next line fails with a
        // NullPointerException rather than an assertion.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST " + path + " HTTP/1.1", request.getRequestLine());
        assertEquals("cat_id=254", request.getBody().readUtf8());
    }

    void fail() {
        // The socket closes before any response bytes are sent, so the client sees a connection
        // failure, not an HTTP status. Tests queue a 500 separately for the status path.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
    }

    /** Runs the main looper, its clock keeping pace with the real one, until the condition holds (5 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 10 ms give the 5 s limit. On timeout the loop just returns, so callers
        // must assert the condition themselves. Sleeping lets other threads progress, while
        // idleFor moves the looper clock the same 10 ms, so delayed messages fire on schedule.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void waitGone(View progress) throws Exception {
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    /** Lays the grid out, as a frame would, so that its items are bound. */
    static RecyclerView laidOut(RecyclerView rv) {
        // A RecyclerView creates and binds children only during layout, and no frame is drawn
        // here, so getChildAt returns null until this runs.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }
}
