/*
 * Callback contract through which a fragment learns a feature task started and receives its marker
 * and circle options, both keyed by earthquake id.
 */
package com.lanbelix;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public interface MapFragmentFeatureTaskObserver {

    void onCreateFeatureTask();

    void onCompleteFeatureTask(HashMap<String, MarkerOptions> markerOptionsHashMap, HashMap<String, CircleOptions> circleOptionsMap);

}
