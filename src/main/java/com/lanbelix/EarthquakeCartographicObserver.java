package com.lanbelix;

import com.lanbelix.common.core.EarthquakeModel;

/**
 * Observer interface for the {@link EarthquakeCartographicActivity}.
 */
public interface EarthquakeCartographicObserver {
    /**
     * Sets up the view to show an earthquake marker's contents on a bottom sheet.
     *
     * @param earthquake      The earthquake resource as a specific marker content.
     * @param scrolledToFront The indicator of whether or not we triggered the action because we
     *                        want to physically interact with the map.
     */
    void onSelect(final EarthquakeModel earthquake, final boolean scrolledToFront);

    /**
     * Informs the UI about a long-running operation that's been started.
     */
    void onCreateBackgroundTask();

    /**
     * Informs the UI about a long-running operation that's been completed.
     */
    void onCompleteBackgroundTask();

    /**
     * Notifies that the navigation controls on the map are updated.
     */
    void onNavigationControlsUpdate();
}
