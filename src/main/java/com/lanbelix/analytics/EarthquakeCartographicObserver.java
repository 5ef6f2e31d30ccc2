/*
 * Events a map view reports to its host: toggling controls, selecting a marker, and the start and
 * end of background tasks.
 */
package com.lanbelix.analytics;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.EarthquakeModel;

public interface EarthquakeCartographicObserver {
    void onToggleControls();

    void onMarkerSelected(@NonNull EarthquakeModel earthquakeModel);

    void onBackgroundTaskStarted();

    void onBackgroundTaskCompleted();
}
