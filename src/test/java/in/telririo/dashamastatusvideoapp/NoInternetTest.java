/*
 * Checks the NoInternet screen. Its content is a single text view, and after at least one second
 * of looper time it starts MainActivity, finishes itself and sets slide-in and slide-out
 * transition animations.
 */
package in.telririo.dashamastatusvideoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class NoInternetTest extends FeedTest {

    @Test
    public void opensTheMainScreenAfterASecond() throws Exception {
        NoInternet activity = Robolectric.setupActivity(NoInternet.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("No internet connection", ((TextView) content.getChildAt(0)).getText().toString());

        // uptimeMillis follows Robolectric's looper clock, which waitFor advances 10 ms per round,
        // so the difference measures the screen's delay in looper time.
        long start = SystemClock.uptimeMillis();
        ShadowActivity shadow = shadowOf(activity);
        // Peeking leaves the intent in place for getNextStartedActivity below.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);

        Intent intent = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.enter_from_right, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_to_left, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
