/*
 * Supplies the current search query and earthquake list that list contexts are built from.
 */
package com.lanbelix;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public interface EarthquakeListFragmentObserver {
    String getSearchQuery();
    ArrayList<EarthquakeModel> getCurrentEarthquakes();
}
