// Stand-in for the ExoVideoView library (not the real library): a FrameLayout that plays a media
// source in a platform VideoView, with the title over it.
package com.jarvanmo.exoplayerview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jarvanmo.exoplayerview.media.SimpleMediaSource;

public class ExoVideoView extends FrameLayout {
    private final VideoView videoView;
    private final TextView titleView;
    private boolean portrait = true;
    /**
     * Stored only, so the video is never resized, unlike the library, which applies this mode to
     * the frame around its player.
     */
    private int resizeMode;
    private boolean playWhenReady;
    private ExoVideoPlaybackControlView.ExoClickListener backListener;
    private ExoVideoPlaybackControlView.OrientationListener orientationListener;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // A platform VideoView plays the source here, with no playback controls, unlike the
        // library's ExoPlayer view and its controller.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setBackListener(ExoVideoPlaybackControlView.ExoClickListener listener) {
        backListener = listener;
    }

    public void setOrientationListener(ExoVideoPlaybackControlView.OrientationListener listener) {
        orientationListener = listener;
    }

    /** Plays the source at once. */
    public void play(SimpleMediaSource source) {
        play(source, true);
    }

    /** Loads the source; it starts at once when playWhenReady, else it waits paused. */
    public void play(SimpleMediaSource source, boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        titleView.setText(source.getDisplayName());
        if (source.getUrl() != null) {
            videoView.setVideoPath(source.getUrl());
        }
        if (playWhenReady) {
            videoView.start();
        }
    }

    /** Pauses the player; resume() plays it again. */
    public void pause() {
        videoView.pause();
    }

    /** Resumes the player: playing again when it was set to play, else staying paused. */
    public void resume() {
        if (playWhenReady) {
            videoView.start();
        }
    }

    /** Releases the player. */
    public void releasePlayer() {
        playWhenReady = false;
        videoView.stopPlayback();
    }

    /** Back: the back listener is told the orientation; unhandled in landscape, it turns to portrait. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        boolean handled = backListener != null && backListener.onClick(this, portrait);
        if (!handled && !portrait) {
            portrait = true;
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (orientationListener != null) {
                orientationListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return handled;
    }
}
