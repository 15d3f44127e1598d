// Stand-in for the ExoVideoView library's listener holder, under the name its callers use (not
// the real library).
package com.jarvanmo.exoplayerview.ui;

import android.view.View;

public final class h {
    private h() {
    }

    /** Back was pressed on the player; true when handled. */
    public interface c_2 {
        boolean a(View view, boolean isPortrait);
    }

    /** The player asks for a screen orientation (an ActivityInfo.SCREEN_ORIENTATION_* value). */
    public interface d_2 {
        void a(int requestedOrientation);
    }
}
