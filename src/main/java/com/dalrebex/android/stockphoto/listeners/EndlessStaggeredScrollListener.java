/*
 * Drives paging for a RecyclerView. On each scroll it reads the item count and the furthest
 * visible position from whichever layout manager is set. When that position comes within the
 * threshold of the end, it advances the page and calls onLoadMore. The loading flag then blocks
 * further calls until the count grows, which marks the requested page as arrived, and a drop in
 * count is taken as a cleared list. reset lets the owner swap layout managers and resume from a
 * given page and count.
 */
package com.dalrebex.android.stockphoto.listeners;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessStaggeredScrollListener extends RecyclerView.OnScrollListener {
    RecyclerView.LayoutManager layoutManager;
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;

    public EndlessStaggeredScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // Multiplies the threshold by the span count, so with 5 and a value of 2 the
        // threshold becomes 10.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * Receives the already incremented page number and the item count at the moment the threshold
     * was crossed.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    // Helper method for determining the largest value in int array
    public int findMax(int[] lastVisibleItemPositions) {
        // An empty array yields 0. Otherwise the result is the largest position across spans,
        // since a staggered grid reports one last visible item per span.
        int max = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                max = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > max) {
                max = lastVisibleItemPositions[i];
            }
        }
        return max;
    }

    /**
     * Sets the page and count baseline and the layout manager, but leaves the loading flag
     * unchanged.
     */
    public void reset(int startingPageIndex, int totalItemCount, RecyclerView.LayoutManager layoutManager) {
        this.currentPage = startingPageIndex;
        this.previousTotalItemCount = totalItemCount;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Read fresh on every scroll, so the count reflects whatever the adapter currently holds.
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = 0;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = findMax(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // A shrinking count, such as an emptied result list, puts the page counter back to the
        // startingPageIndex field. At zero items, loading is set so nothing fires until new items
        // arrive.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // Growth while loading means the requested page has landed. Recording the new count is
        // what allows the next trigger.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: with a threshold of 10, 40 items and a last visible position of 31, 31 + 10 =
        // 41 > 40, so the page advances and onLoadMore fires. A count of 0 or 1 never triggers,
        // and loading stays true until the count grows again.
        if (totalItemCount>1 && !loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }


}
