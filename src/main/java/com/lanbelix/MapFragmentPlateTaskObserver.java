/*
 * Callback contract through which a fragment learns the plate task started and receives its
 * polyline options in feature order.
 */
package com.lanbelix;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public interface MapFragmentPlateTaskObserver {

    void onCreatePlateTask();

    void onCompletePlateTask(ArrayList<PolylineOptions> polylineOptions);

}
