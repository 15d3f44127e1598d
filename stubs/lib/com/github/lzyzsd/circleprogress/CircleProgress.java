// Stand-in for the CircleProgress library (not the real library): a plain determinate progress
// bar from 0 to 100; setProgress(int) and getProgress() come from ProgressBar.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgress extends ProgressBar {
    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        // Draws a horizontal bar; the library draws a circle.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
