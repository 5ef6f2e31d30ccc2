package com.lanbelix;

/**
 * Observes for {@link StatisticsFragmentOnScrollCallback}.
 */

public interface StatisticsFragmentOnScrollCallbackObserver {

    /**
     * Called on scroll.
     *
     * @param color new color
     */
    void onScroll(int color);
}
