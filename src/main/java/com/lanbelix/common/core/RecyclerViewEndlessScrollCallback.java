/*
 * Watches scroll events on a RecyclerView and calls the subclass's onLoad for the next page once
 * the last visible item comes within visibleThreshold positions of the end. onScrolled reads the
 * item count and last visible position from the layout manager. It then uses previousItemCount and
 * isPending to tell a load still in flight from one that has delivered items, so only one page is
 * requested at a time.
 */
package com.lanbelix.common.core;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * <p>
 * An implementation of the RecyclerView.OnScrollListener that calls an onLoad
 * method when new items are loaded.
 */
public abstract class RecyclerViewEndlessScrollCallback extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager layoutManager;
    private final static int STARTING_PAGE_INDEX = 0;
    /**
     * For grids this becomes twice the span count so whole rows are counted; for example, 3 spans
     * give 6.
     */
    private int visibleThreshold = 2;
    private int currentPage = STARTING_PAGE_INDEX;
    private int previousItemCount = 0;
    /**
     * True at start and after each onLoad call, until the item count rises above
     * previousItemCount.
     */
    private boolean isPending = true;

    public RecyclerViewEndlessScrollCallback(GridLayoutManager layout) {
        this.layoutManager = layout;
        visibleThreshold = layout.getSpanCount() * 2;
    }

    public RecyclerViewEndlessScrollCallback(LinearLayoutManager layout) {
        this.layoutManager = layout;
    }

    public RecyclerViewEndlessScrollCallback(StaggeredGridLayoutManager layout) {
        this.layoutManager = layout;
        visibleThreshold = layout.getSpanCount() * 2;
    }

    public void setPreviousItemCount(int itemCount) {
        this.previousItemCount = itemCount;
    }

    public int getPreviousItemCount() {
        return previousItemCount;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void resetState() {
        this.currentPage = STARTING_PAGE_INDEX;
        this.previousItemCount = 0;
        this.isPending = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        // Staggered grids are not LinearLayoutManagers and report one last position per span;
        // passing null lets the layout manager allocate that array.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        }

        // A shrinking count means the data was replaced, so paging restarts at page 0, and an
        // empty list also re-arms isPending so the first items to arrive set the new baseline.
        if (totalItemCount < previousItemCount) {
            this.currentPage = STARTING_PAGE_INDEX;
            this.previousItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.isPending = true;
            }
        }

        if (isPending && totalItemCount > previousItemCount) {
            this.isPending = false;
            this.previousItemCount = totalItemCount;
        }

        // With a threshold of 2 and 20 items, reaching position 19 gives 21 > 20, so onLoad(0, 20,
        // view) runs and the page becomes 1; no further load fires until the count exceeds 20.
        if (!isPending && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            onLoad(currentPage, totalItemCount, recyclerView);
            isPending = true;
            currentPage++;
        }
    }

    // Called when the end of the list is near and the next page should be loaded.
    public abstract void onLoad(int page, int totalItemsCount, RecyclerView view);

    /**
     * Takes the largest per-span position; an empty array gives 0.
     */
    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }

        return maxSize;
    }
}
