package com.lanbelix.analytics;

import androidx.annotation.NonNull;

import com.mousebird.maply.VectorObject;

/**
 * Interface defined to provide access to the start up process for the map.
 */
public interface GlobeFragmentPlateTaskObserver {
    /**
     * Observer method that will be executed when the plate task is started.
     */
    void onPlateTaskStarted();

    /**
     * Observer method that will be executed when the plate task is completed.
     * @param vectorObject The vector object.
     */
    void onPlateTaskCompleted(@NonNull VectorObject vectorObject);
}
