/*
 * Carries a list of earthquake models as a service result that can be read back out of an Intent's
 * serializable extra.
 */
package com.lanbelix.common.ioo;

import android.content.Intent;

import com.lanbelix.common.core.AppServiceResult;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public final class EarthquakeStreamServiceMessage extends AppServiceResult {
    private final ArrayList<EarthquakeModel> earthquakes;

    public static EarthquakeStreamServiceMessage fromIntent(Intent intent) {
        // Returns null when the extra is absent, and throws ClassCastException if the extra holds
        // another type.
        return (EarthquakeStreamServiceMessage) intent.getSerializableExtra("com.example.earthquakepro.INTENT_KEY");
    }

    public EarthquakeStreamServiceMessage(ArrayList<EarthquakeModel> earthquakes) {
        this.earthquakes = earthquakes;
    }

    public synchronized ArrayList<EarthquakeModel> getEarthquakes() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(earthquakes);
    }
}
