package com.lanbelix.common.core;

/**
 * <p>
 * Offers a callback for when the scroll position within an attached
 * RecyclerView changes.
 */
public interface RecyclerViewOnScrollCallbackObserver {
    /**
     * Carries no scroll distance or view, only the fact that a scroll happened.
     */
    void onScroll();
}
