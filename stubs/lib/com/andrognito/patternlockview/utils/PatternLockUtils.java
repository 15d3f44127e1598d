// Stand-in for the PatternLockView library's utilities (not the real library).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {
    private PatternLockUtils() {
    }

    /** The ids of the dots in the order drawn, e.g. "0124". */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        // The view argument is ignored. The library uses its dot count for the row width.
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (PatternLockView.Dot dot : pattern) {
                sb.append(dot.getId());
            }
        }
        return sb.toString();
    }
}
