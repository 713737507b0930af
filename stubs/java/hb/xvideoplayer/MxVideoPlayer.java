// Stand-in for hb.xvideoplayer (MxVideoPlayer): the player base, a FrameLayout around an
// android.widget.VideoView. At most one player plays at a time; releaseAllVideos() stops it.
// Subclasses draw their controls from onStateChanged.
package hb.xvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

public class MxVideoPlayer extends FrameLayout {

    private static final String TAG = "MxVideoPlayer";

    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PLAYING = 2;
    protected static final int STATE_PAUSED = 3;
    protected static final int STATE_COMPLETE = 4;
    protected static final int STATE_ERROR = 5;

    /** The player that owns the media right now, if any. */
    private static WeakReference<MxVideoPlayer> sCurrent;

    protected VideoView mVideoView;
    protected String mUrl;
    protected String mTitle;
    protected int mScreenMode;
    protected int mState = STATE_NORMAL;

    /** The url has been handed to the VideoView (which then holds a MediaPlayer). */
    private boolean mSourceSet;
    private boolean mPrepared;

    public MxVideoPlayer(Context context) {
        super(context);
        initPlayer(context);
    }

    public MxVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    public MxVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer(context);
    }

    private void initPlayer(Context context) {
        setBackgroundColor(0xFF000000);
        mVideoView = new VideoView(context);
        mVideoView.setVisibility(INVISIBLE);
        addView(mVideoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mState == STATE_PREPARING) {
                    setState(STATE_PLAYING);
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "Cannot play " + mUrl + " (" + what + ", " + extra + ")");
                releasePlayer();
                if (isCurrent()) {
                    sCurrent = null;
                }
                setState(STATE_ERROR);
                // Handled here: keeps VideoView from showing its own dialog.
                return true;
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    onBuffering(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                        || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    onBuffering(false);
                }
                return false;
            }
        });
    }

    /**
     * Sets this player up for url, shown under title; playback starts when the user taps play.
     * screenMode is kept as given (this stand-in has a single, in-place layout).
     */
    protected void setUp(String url, int screenMode, String title) {
        if (isCurrent()) {
            releaseAllVideos();
        } else {
            releasePlayer();
        }
        mUrl = url;
        mScreenMode = screenMode;
        mTitle = title;
        setState(STATE_NORMAL);
    }

    /** Starts or resumes playback, stopping whichever other player was playing. */
    protected void play() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (!isCurrent()) {
            releaseAllVideos();
            sCurrent = new WeakReference<MxVideoPlayer>(this);
        }
        mVideoView.setVisibility(VISIBLE);
        if (!mSourceSet) {
            mSourceSet = true;
            mPrepared = false;
            mVideoView.setVideoURI(Uri.parse(mUrl));
        }
        mVideoView.start();
        setState(mPrepared ? STATE_PLAYING : STATE_PREPARING);
    }

    protected void pause() {
        if (mSourceSet) {
            mVideoView.pause();
        }
        setState(STATE_PAUSED);
    }

    /** Stops this player's media and shows it set up again, ready to play from the start. */
    protected void release() {
        releasePlayer();
        if (isCurrent()) {
            sCurrent = null;
        }
        setState(STATE_NORMAL);
    }

    private void releasePlayer() {
        if (mSourceSet) {
            mVideoView.stopPlayback();
        }
        mSourceSet = false;
        mPrepared = false;
        mVideoView.setVisibility(INVISIBLE);
    }

    private boolean isCurrent() {
        return sCurrent != null && sCurrent.get() == this;
    }

    private void setState(int state) {
        mState = state;
        onStateChanged(state);
    }

    /** Called on every state change (STATE_*); subclasses update their controls here. */
    protected void onStateChanged(int state) {
    }

    /** Called when playback stalls for buffering (true) or resumes (false). */
    protected void onBuffering(boolean buffering) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // A player taken off screen (e.g. a ViewPager page destroyed) lets go of its media.
        if (isCurrent()) {
            release();
        } else {
            releasePlayer();
        }
        super.onDetachedFromWindow();
    }

    /** Stops the video that is playing, if any. */
    public static void releaseAllVideos() {
        WeakReference<MxVideoPlayer> current = sCurrent;
        sCurrent = null;
        MxVideoPlayer player = current != null ? current.get() : null;
        if (player != null) {
            player.release();
        }
    }
}
