/*
 * Lets a map view's owner react to toggles and chosen earthquake markers.
 */
package com.lanbelix.analytics;

import com.lanbelix.common.core.EarthquakeModel;

public interface MapFragmentObserver {
    void onToggle();

    void onMarkerSelected(EarthquakeModel earthquake);
}
