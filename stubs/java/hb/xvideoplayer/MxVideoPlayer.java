// Stand-in for the hb.xvideoplayer library (not served; its native player can't load here):
// a player is Android's own VideoView, and releaseAllVideos stops every started one.
package hb.xvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.LinkedHashSet;
import java.util.Set;

public class MxVideoPlayer extends VideoView {
    static final Set<MxVideoPlayer> started = new LinkedHashSet<>();

    public MxVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void releaseAllVideos() {
        for (MxVideoPlayer player : started) {
            player.stopPlayback();
        }
        started.clear();
    }
}
