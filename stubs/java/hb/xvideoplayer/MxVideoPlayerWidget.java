// Stand-in for the hb.xvideoplayer library (not served; its native player can't load here):
// startPlay plays the url in Android's own VideoView; screen and title are not shown.
package hb.xvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

public class MxVideoPlayerWidget extends MxVideoPlayer {
    public MxVideoPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPlay(String url, int screen, String title) {
        setVideoURI(Uri.parse(url));
        start();
        started.add(this);
    }
}
