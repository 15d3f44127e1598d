// Stand-in for the PatternLockView library's listener (not the real library).
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    /** A finger went down on the grid. */
    void onStarted();

    /** A dot was added; the pattern so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger went up; the finished pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
