// Stand-in for the PatternLockView library (not the real library): a 3x3 grid of dots; a touch
// drawn through the dots builds the pattern and reports it to the listeners.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    /**
     * The grid is always 3 by 3 here, while the library's dot count can be configured.
     */
    private static final int SIZE = 3;

    /** One dot of the grid; its id is row * 3 + column. */
    public static class Dot {
        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getId() {
            return row * SIZE + column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private final Dot[][] dots = new Dot[SIZE][SIZE];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.WHITE;
    private int correctColor = Color.WHITE;
    /**
     * This colour is stored but never drawn in this stub. The library paints dots and lines with
     * it when the view mode is set to wrong.
     */
    private int wrongColor = Color.RED;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes are ignored here, so colours come only from the setters. The library reads
     * them from attrs.
     */
    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                dots[r][c] = new Dot(r, c);
            }
        }
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void setNormalStateColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setCorrectStateColor(int color) {
        correctColor = color;
        invalidate();
    }

    public void setWrongStateColor(int color) {
        wrongColor = color;
        invalidate();
    }

    /** Removes the drawn pattern and tells the listeners. */
    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onCleared();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pattern.clear();
                drawing = true;
                for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                    l.onStarted();
                }
                addDotAt(fingerX, fingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addDotAt(fingerX, fingerY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return true;
                }
                addDotAt(fingerX, fingerY);
                drawing = false;
                invalidate();
                if (pattern.isEmpty()) {
                    clearPattern();
                } else {
                    List<Dot> done = new ArrayList<>(pattern);
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                        l.onComplete(done);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** Adds the dot under (x, y). */
    private void addDotAt(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        int column = (int) Math.floor((x - getPaddingLeft()) / w);
        int row = (int) Math.floor((y - getPaddingTop()) / h);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
            return;
        }
        float radius = Math.min(w, h) * 0.4f;
        if (Math.hypot(x - centerX(column), y - centerY(row)) > radius) {
            return;
        }
        Dot dot = dots[row][column];
        if (pattern.contains(dot)) {
            return;
        }
        // Only the dot under the finger is added. Dots passed over between two selected dots are
        // not filled in, as the library does.
        addDot(dot);
    }

    private void addDot(Dot dot) {
        pattern.add(dot);
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onProgress(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float dotRadius = Math.min(w, h) * 0.1f;
        paint.setStrokeWidth(dotRadius / 2);
        paint.setColor(correctColor);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                    centerX(b.getColumn()), centerY(b.getRow()), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, paint);
        }
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                boolean selected = pattern.contains(dots[r][c]);
                paint.setColor(selected ? correctColor : normalColor);
                canvas.drawCircle(centerX(c), centerY(r), selected ? dotRadius * 1.5f : dotRadius, paint);
            }
        }
    }
}
