package com.autonavi.business.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The splash video. Its background from the layout covers the video surface until the first frame
 * is rendered.
 */
public class AdSplashVideoView extends VideoView {
    private final Drawable mCover;

    public AdSplashVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCover = getBackground();
    }

    public void setSplashVideoStatue(boolean isRendering) {
        setBackground(isRendering ? null : mCover);
    }
}
