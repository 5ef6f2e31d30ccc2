package com.lanbelix.analytics;

/**
 * Listener for changes to the animation flag and the primary color pair.
 */
public interface StatisticsFragmentObserver {

    void onAnimateUpdate(boolean animated);

    void onUpdateColor(int colorPrimary, int colorPrimaryDarker);
}
