// Stand-in for the layoutmanagergroup library's ViewPagerLayoutManager (not the real library): a
// LinearLayoutManager that snaps one page at a time (PagerSnapHelper) and reports the first
// layout, the page selected when a scroll settles and each page that scrolls off.
package com.dingmouren.layoutmanagergroup.viewpager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    private RecyclerView recyclerView;
    private boolean initReported;
    private int selected = RecyclerView.NO_POSITION;
    private boolean scrolling;
    private int scrollDelta;

    private final RecyclerView.OnChildAttachStateChangeListener childListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // only pages that scroll off count, not views rebound after a data change
                    if (scrolling && listener != null) {
                        listener.onPageRelease(scrollDelta > 0, getPosition(view));
                    }
                }
            };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (recyclerView != view) {
            if (recyclerView != null) {
                recyclerView.removeOnChildAttachStateChangeListener(childListener);
            }
            recyclerView = view;
            snapHelper.attachToRecyclerView(view);
            view.addOnChildAttachStateChangeListener(childListener);
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!initReported && listener != null && getChildCount() > 0) {
            initReported = true;
            View first = getChildAt(0);
            selected = first == null ? RecyclerView.NO_POSITION : getPosition(first);
            listener.onInitComplete();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
            return;
        }
        View page = snapHelper.findSnapView(this);
        if (page == null) {
            return;
        }
        int position = getPosition(page);
        // Selection is reported only when the position changes. The library reports on every idle
        // settle with one page attached, even for the same page.
        if (position != selected) {
            selected = position;
            listener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    /** No page beyond the visible ones is laid out, so the attached children are the pages in view. */
    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        extraLayoutSpace[0] = 0;
        extraLayoutSpace[1] = 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrolling = true;
        scrollDelta = dy;
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } finally {
            scrolling = false;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrolling = true;
        scrollDelta = dx;
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } finally {
            scrolling = false;
        }
    }
}
