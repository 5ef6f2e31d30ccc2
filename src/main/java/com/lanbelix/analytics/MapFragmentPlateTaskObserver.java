/*
 * Callbacks a plate task sends its fragment: one on start and one with the finished polyline
 * options.
 */
package com.lanbelix.analytics;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public interface MapFragmentPlateTaskObserver {

    /** API */

    void onPlateTaskStarted();
    void onPlateTaskCompleted(ArrayList<PolylineOptions> polylineOptions);

}
