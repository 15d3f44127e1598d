/*
 * Pages a RecyclerView. onScrolled reads the item count and the last visible position from the
 * layout manager, then calls the abstract onLoadNextPage when that position comes within
 * visibleThreshold of the end. The loading flag blocks further calls until the item count grows
 * past the count recorded earlier, and a shrinking count resets the page number.
 */
package com.tornetor.hdmaxplayerall.mixvideplayo.mixview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;

/**
 * Calls {@link #onLoadNextPage} once the list is scrolled close to its last item.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private int currentPage = 0;
    private boolean loading = true;
    private int previousTotal = 0;
    private int initialPage = 0;
    private int visibleThreshold = 5;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Returns the largest entry, starting from the first one; an empty array gives 0. Example: {7,
     * 12, 9} gives 12.
     */
    public int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = 0;

        // Only these three types are read; any other layout manager leaves the last visible
        // position at 0.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = findMax(lastPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }




        // 如果item数少于 前项  重置最初的数据。
        if (totalItemCount < previousTotal) {
            this.currentPage = this.initialPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // The flag clears only when the count has grown, so a page that added no rows keeps
        // further calls blocked. On the first scroll previousTotal is 0, so any non-empty list
        // clears it at once.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Example: 20 items, threshold 5, last visible 16: 21 > 20, so page 1 is requested with
        // totalItemCount 20, and loading stays set until the count passes 20.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadNextPage(currentPage,totalItemCount,view);
            loading = true;
        }
    }

    public abstract void onLoadNextPage(int page, int totalItemCount, RecyclerView recyclerView);

    public LoadMoreScrollListener(ViewPagerLayoutManager layout) {
        layoutManager = layout;
    }

    public LoadMoreScrollListener(GridLayoutManager layout) {
        layoutManager = layout;
        // Scales the lead by the span count, so three spans need the end within 15 items.
        visibleThreshold = visibleThreshold * layout.getSpanCount();
    }

}
