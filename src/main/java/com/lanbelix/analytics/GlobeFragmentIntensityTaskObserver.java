package com.lanbelix.analytics;

import androidx.annotation.NonNull;

import com.mousebird.maply.VectorObject;

import java.util.HashMap;

/**
 * Interface defined to provide access to the start up process for the map.
 */
public interface GlobeFragmentIntensityTaskObserver {
    /**
     * Observer method that will be executed when the intensity task is started.
     * @param code The attribute name used by the intensity task.
     */
    void onIntensityTaskStarted(@NonNull String code);

    /**
     * Observer method that will be executed when the intensity task is completed.
     * @param vectorObject The vector object.
     * @param sumMap The magnitude sum map for the regions.
     * @param countMap The earthquake count map.
     * @param attributeName The attribute name used to store summation of magnitude for intensity tool
     */
    void onIntensityTaskCompleted(@NonNull VectorObject vectorObject, @NonNull HashMap<String, Double> sumMap,
                                  @NonNull HashMap<String, Integer> countMap, @NonNull String attributeName);
}
