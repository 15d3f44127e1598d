// Stand-in for the ExoVideoView library's playback control view (not the real library): only
// the listener interfaces its callers use.
package com.jarvanmo.exoplayerview.ui;

import android.view.View;

/**
 * Only holds the listener interfaces; the library's class is a control view.
 */
public final class ExoVideoPlaybackControlView {
    private ExoVideoPlaybackControlView() {
    }

    /** Back was pressed on the player; true when handled. */
    public interface ExoClickListener {
        boolean onClick(View view, boolean isPortrait);
    }

    /** The player asks for a screen orientation (an ActivityInfo.SCREEN_ORIENTATION_* value). */
    public interface OrientationListener {
        void onOrientationChange(int requestedOrientation);
    }
}
