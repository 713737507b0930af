// Stand-in for hb.xvideoplayer MxVideoPlayerWidget: the player view the app's layouts use.
package hb.xvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

public class MxVideoPlayerWidget extends MxVideoPlayer {

    public MxVideoPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the video that a tap plays; this stand-in plays in place and shows no title. */
    public void startPlay(String url, int mode, String title) {
        this.url = url;
    }
}
