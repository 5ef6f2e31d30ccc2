/*
 * Carries an earthquake list from the service to activities inside a broadcast intent; fromIntent
 * reads it back from a serializable extra and returns null when the extra is absent.
 */
package com.lanbelix.common.ioo;

import android.content.Intent;

import com.lanbelix.common.core.AppServiceResult;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public final class EarthquakeStreamServiceResult extends AppServiceResult {

    public static EarthquakeStreamServiceResult fromIntent(Intent intent) {
        return (EarthquakeStreamServiceResult) intent.getSerializableExtra("com.example.earthquakepro.INTENT_KEY");
    }

    private final ArrayList<EarthquakeModel> earthquakes;

    public EarthquakeStreamServiceResult(ArrayList<EarthquakeModel> earthquakes) {
        this.earthquakes = earthquakes;
    }

    public synchronized ArrayList<EarthquakeModel> getEarthquakes() {
        // Each call returns a new copy, so a receiver's changes never reach the list this result
        // holds.
        return new ArrayList<>(earthquakes);
    }

}
