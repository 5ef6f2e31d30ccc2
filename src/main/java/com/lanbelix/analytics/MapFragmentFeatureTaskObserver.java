/*
 * Callbacks a feature task sends its fragment: one on start and one with marker and circle options
 * keyed by earthquake id.
 */
package com.lanbelix.analytics;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public interface MapFragmentFeatureTaskObserver {

    /** API */

    void onFeatureTaskStarted();
    void onFeatureTaskCompleted(HashMap<String, MarkerOptions> markerOptionsHashMap, HashMap<String, CircleOptions> circleOptionsHashMap);

}
