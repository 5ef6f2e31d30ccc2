/*
 * Carries the filtered earthquakes from the filter task to the activity. The list is transient, so
 * it is left out when this object is serialized.
 */
package com.lanbelix;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.EarthquakeModel;

import java.io.Serializable;
import java.util.ArrayList;

public final class SearchActivityFilterTaskResult implements Serializable {
    /**
     * Holds the very list the task built, not a copy.
     */
    private final @NonNull transient ArrayList<EarthquakeModel> earthquakes;

    public SearchActivityFilterTaskResult(@NonNull ArrayList<EarthquakeModel> earthquakes) {
        this.earthquakes = earthquakes;
    }

    public @NonNull ArrayList<EarthquakeModel> getEarthquakes() {
        return earthquakes;
    }
}
