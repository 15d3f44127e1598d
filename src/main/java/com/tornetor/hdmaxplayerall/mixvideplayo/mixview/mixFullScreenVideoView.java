/*
 * A VideoView that takes whatever size its parent gives it, instead of keeping the video's aspect
 * ratio.
 */
package com.tornetor.hdmaxplayerall.mixvideplayo.mixview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class mixFullScreenVideoView extends VideoView {
    public mixFullScreenVideoView(Context context) {
        super(context);
    }
    /**
     * getDefaultSize with 0 takes the spec's size for EXACTLY or AT_MOST, and 0 for UNSPECIFIED.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
    public mixFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public mixFullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
