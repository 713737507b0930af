// Stand-in for hb.xvideoplayer MxVideoPlayer: a VideoView that plays or pauses on tap, one player at a time.
package hb.xvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class MxVideoPlayer extends FrameLayout {

    private static MxVideoPlayer playing;

    protected String url;
    private final VideoView videoView;
    private final TextView playButton;

    public MxVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playButton = new TextView(context);
        playButton.setText("\u25B6");
        playButton.setTextSize(44);
        playButton.setTextColor(Color.WHITE);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(VISIBLE);
                } else if (url != null) {
                    play();
                }
            }
        });
    }

    private void play() {
        if (playing != this) {
            releaseAllVideos();
            playing = this;
            videoView.setVideoURI(Uri.parse(url));
        }
        videoView.start();
        playButton.setVisibility(GONE);
    }

    /** Stops the video that is playing, if any. */
    public static void releaseAllVideos() {
        if (playing != null) {
            playing.videoView.stopPlayback();
            playing.playButton.setVisibility(VISIBLE);
            playing = null;
        }
    }
}
