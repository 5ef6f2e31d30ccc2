/*
 * Forwards every onScrolled callback from a RecyclerView to the observer given at construction as
 * a bare onScroll call, dropping the view and the dx and dy deltas.
 */
package com.lanbelix.common.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * Implements a RecyclerView.OnScrollListener to forward the onScrolled event
 * to the RecyclerViewOnScrollCallbackObserver.
 */
public final class RecyclerViewOnScrollCallback extends RecyclerView.OnScrollListener {

    private final RecyclerViewOnScrollCallbackObserver observer;

    public RecyclerViewOnScrollCallback(RecyclerViewOnScrollCallbackObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        observer.onScroll();
    }
}
