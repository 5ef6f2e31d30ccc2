package com.lanbelix;

/**
 * Listener for changes to the primary color pair.
 */
public interface StatisticsFragmentObserver {

    void onUpdateColor(int colorPrimary, int colorPrimaryDarker);
}
