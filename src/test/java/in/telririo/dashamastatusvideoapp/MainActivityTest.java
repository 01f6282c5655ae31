package in.telririo.dashamastatusvideoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends FeedTest {

    @Test
    public void showsTheFeedInATwoColumnGrid() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.pd.getVisibility());
        answer(FEED);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /feed/video/bycatid HTTP/1.1", request.getRequestLine());
        assertEquals("cat_id=254", request.getBody().readUtf8());
        waitGone(activity.pd);

        RecyclerView rv = laidOut(activity.findViewById(R.id.rv));
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        View item = rv.getChildAt(1);
        assertEquals("Aarti Maa", ((TextView) item.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals(Main.VIDEO_PATH + "aarti.mp4", shadowOf((android.widget.VideoView) item.findViewById(R.id.video)).getVideoURIString());
        assertEquals(R.drawable.videoicon, shadowOf(((android.widget.ImageView) item.findViewById(R.id.videoimg)).getDrawable()).getCreatedFromResId());
        assertTrue(item.getAnimation() != null);
    }
}
