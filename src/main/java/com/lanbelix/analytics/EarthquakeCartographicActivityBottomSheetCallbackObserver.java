/*
 * Callbacks that the bottom sheet callback needs from its host activity.
 */
package com.lanbelix.analytics;

public interface EarthquakeCartographicActivityBottomSheetCallbackObserver {
    int getStatusBarSize();

    void onAdjustPadding(int left, int top, int right, int bottom);

    void onPanelExpanded();
}
