package com.lanbelix;

/**
 * Observer interface for the {@link
 * EarthquakeCartographicActivityBottomSheetCallback}.
 */
public interface EarthquakeCartographicActivityBottomSheetCallbackObserver {
    /**
     * Resizes the panel with the indicated padding.
     *
     * @param left   The padding on the left side.
     * @param top    The padding on the top side.
     * @param right  The padding on the right side.
     * @param bottom The padding on the bottom side.
     */
    void onPanelAdjust(final int left, final int top, final int right, final int bottom);

    /**
     * Called when the bottom sheet has been expanded.
     */
    void onPanelExpand();

    /**
     * Called when the bottom sheet has been hidden.
     */
    void onPanelHide();

    /**
     * Called when the bottom sheet has been collapsed.
     */
    void onPanelCollapse();

    /**
     * Returns the size of the top status bar.
     *
     * @return The size of the status bar.
     */
    int getStatusBarSize();
}
