/*
 * Thread-safe holder for the service's cached earthquake list, where null means not yet loaded; an
 * empty list still counts as loaded, and getEarthquakes returns the stored list itself.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.AppServiceContext;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public final class EarthquakeStreamServiceContext extends AppServiceContext {

    private ArrayList<EarthquakeModel> earthquakes;

    public synchronized boolean hasEarthquakes() {
        return earthquakes != null;
    }

    public synchronized ArrayList<EarthquakeModel> getEarthquakes() {
        return earthquakes;
    }

    public synchronized void setEarthquakes(ArrayList<EarthquakeModel> earthquakes) {
        this.earthquakes = earthquakes;
    }

}
