// Stand-in for hb.xvideoplayer (MxVideoPlayerWidget): the standard player view with its controls,
// built in code (no resources): a title, a play/pause button in the middle, a spinner while the
// video loads, and a message when it cannot be played. Tapping the player plays or pauses it.
package hb.xvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MxVideoPlayerWidget extends MxVideoPlayer {

    private static final String PLAY = "\u25B6";

    private TextView mTitleView;
    private TextView mPlayButton;
    private TextView mMessageView;
    private ProgressBar mLoading;

    public MxVideoPlayerWidget(Context context) {
        super(context);
        initControls(context);
    }

    public MxVideoPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls(context);
    }

    public MxVideoPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls(context);
    }

    private void initControls(Context context) {
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * density);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setPadding(pad, pad, pad, pad);
        mTitleView.setBackgroundColor(0x66000000);
        addView(mTitleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mPlayButton = new TextView(context);
        mPlayButton.setText(PLAY);
        mPlayButton.setTextColor(Color.WHITE);
        mPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
        mPlayButton.setShadowLayer(6 * density, 0, 0, Color.BLACK);
        mPlayButton.setGravity(Gravity.CENTER);
        addView(mPlayButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mMessageView = new TextView(context);
        mMessageView.setText("Cannot play this video");
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(mMessageView, messageParams);

        mLoading = new ProgressBar(context);
        mLoading.setIndeterminate(true);
        addView(mLoading, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mState) {
                    case STATE_PLAYING:
                        pause();
                        break;
                    case STATE_PREPARING:
                        break;
                    default:
                        play();
                        break;
                }
            }
        });

        onStateChanged(mState);
    }

    /**
     * Shows url ready to play, with title over it; the video starts when the player is tapped.
     * mode is the screen layout the caller asks for; this stand-in always plays in place.
     */
    public void startPlay(String url, int mode, String title) {
        setUp(url, mode, title);
    }

    @Override
    protected void onStateChanged(int state) {
        if (mPlayButton == null) {
            // Still inside the base class constructor.
            return;
        }
        mTitleView.setText(mTitle);
        boolean hasTitle = !TextUtils.isEmpty(mTitle) && mTitle.trim().length() > 0;
        mTitleView.setVisibility(hasTitle && state != STATE_PLAYING ? VISIBLE : GONE);
        mPlayButton.setVisibility(state == STATE_PREPARING || state == STATE_PLAYING ? GONE : VISIBLE);
        mLoading.setVisibility(state == STATE_PREPARING ? VISIBLE : GONE);
        mMessageView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
    }

    @Override
    protected void onBuffering(boolean buffering) {
        if (mLoading == null) {
            return;
        }
        if (buffering) {
            mLoading.setVisibility(VISIBLE);
        } else if (mState != STATE_PREPARING) {
            mLoading.setVisibility(GONE);
        }
    }
}
