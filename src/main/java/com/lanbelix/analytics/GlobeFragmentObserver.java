/*
 * Lets a globe view's owner react to toggles and selected earthquake markers.
 */
package com.lanbelix.analytics;

import com.lanbelix.common.core.EarthquakeModel;

public interface GlobeFragmentObserver {

    void onToggle();

    void onMarkerSelected(EarthquakeModel earthquake);
}
