/*
 * Receives the nearby-place list after distances are formatted.
 */
package com.lanbelix;

import com.lanbelix.common.nearby.NearBy;

import java.util.ArrayList;

public interface EarthquakeFragmentNearByCallbackObserver {
    void onNearBiesReceived(ArrayList<NearBy> nearBies);
}
