/*
 * Two flags carry playback intent across the asynchronous prepare. mStartWhenPrepared holds the
 * last start or pause call, and mPrepared is set by the prepared callback; whichever arrives
 * second starts the player. setVideoPath must run before setOnCompletionListener, which uses the
 * player it creates. Detaching the view from its window releases the player.
 */
package com.autonavi.business.app.update.config.presenter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video file on a TextureView. The player is prepared as soon as the path is set and
 * shows on the view once its surface exists; start() before it is prepared plays when it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) throws IOException {
        // Releasing first frees any earlier player and clears mPrepared. mStartWhenPrepared is
        // kept, so a start() called before a new path still plays that path once it is prepared.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mStartWhenPrepared) {
                    mp.start();
                }
            }
        });
        mPlayer.setDataSource(path);
        // When the surface already exists it is attached here; otherwise onSurfaceTextureAvailable
        // attaches it once the view has one.
        if (isAvailable()) {
            mPlayer.setSurface(new Surface(getSurfaceTexture()));
        }
        mPlayer.prepareAsync();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener);
    }

    public void start() {
        mStartWhenPrepared = true;
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        // Checking mPrepared first keeps isPlaying and pause away from a player that is not
        // prepared yet.
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mPlayer != null) {
            mPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is detached before returning true, which lets the TextureView release the
        // destroyed surface texture itself.
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
