package com.pridera.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fits itself to the video's aspect ratio within the space its parent allows,
 * once setVideoSize has supplied the video's pixel size. Until both sizes are positive, it
 * measures only through getDefaultSize and treats the stored sizes as the preferred ones.
 */
public class MyVideoView extends VideoView {
    private int mVideoWidth;
    private int mVideoHeight;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyVideoView(Context context) {
        super(context);
    }

    /**
     * The new size takes effect at the next measure pass, because this method does not request a
     * layout itself.
     */
    public void setVideoSize(int width,int height) {
        mVideoWidth  = width;
        mVideoHeight = height;
    }

    /*
     * Measure the view and its content to determine the measured width and the
     * measured height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize returns the size from the spec for AT_MOST and EXACTLY, and returns the
        // given size only when the spec is UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Cross-multiplying compares the two width-to-height ratios without dividing. For example,
        // a 1280x720 video in a 720x1280 space gives 1280*1280 > 720*720, so height becomes
        // 720*720/1280 = 405 using integer division, while width stays 720.
        if (mVideoWidth > 0 && mVideoHeight > 0) {

            // for landscape video, change height! not width!!!
            if ( mVideoWidth * height  > width * mVideoHeight ) {
                // for example, change 1280*720 to 720*405
                height = width * mVideoHeight / mVideoWidth;
            } else if ( mVideoWidth * height  < width * mVideoHeight ) {
                // for example, change 720*1280 to 720*405
                width = height * mVideoWidth / mVideoHeight ;
            }

        }
        setMeasuredDimension(width, height);
    }
}
