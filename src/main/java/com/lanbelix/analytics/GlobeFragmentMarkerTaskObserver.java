package com.lanbelix.analytics;

import androidx.annotation.NonNull;

import com.mousebird.maply.ScreenMarker;

import java.util.ArrayList;

/**
 * Interface defined to provide access to the start up process for the map.
 */
public interface GlobeFragmentMarkerTaskObserver {
    /**
     * Observer method that will be executed when the marker task is started.
     */
    void onMarkerTaskStarted();

    /**
     * Observer method that will be executed when the earthquake marker task is completed.
     * @param screenMarkers The list of screen markers.
     */
    void onMarkerTaskCompleted(@NonNull ArrayList<ScreenMarker> screenMarkers);
}
