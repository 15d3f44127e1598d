// Stand-in for the PinLockView library's indicator (not the real library): one dot for each
// digit of the PIN, filled for the digits entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * This is a single drawn View, where the library's indicator is a LinearLayout holding a child
 * view for each dot.
 */
public class IndicatorDots extends View {
    /** 0: all dots of the PIN length are shown; any other type: only the entered ones. */
    private int indicatorType;
    private int pinLength = 4;
    private int filled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float spacing;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 14 * density;
        spacing = 10 * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(density);
    }

    public void setIndicatorType(int type) {
        indicatorType = type;
        requestLayout();
        invalidate();
    }

    void setPinLength(int length) {
        pinLength = length;
        requestLayout();
        invalidate();
    }

    void updateDot(int count) {
        filled = count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pinLength * dotSize + Math.max(0, pinLength - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Type 2 draws like type 1 here, without the library's fill animation.
        int shown = indicatorType == 0 ? pinLength : filled;
        float total = shown * dotSize + Math.max(0, shown - 1) * spacing;
        float x = (getWidth() - total) / 2 + dotSize / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < shown; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, dotSize / 2 - paint.getStrokeWidth(), paint);
            x += dotSize + spacing;
        }
    }
}
