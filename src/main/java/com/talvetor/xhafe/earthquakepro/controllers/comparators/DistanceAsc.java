/*
 * Orders earthquakes nearest first by their distance in kilometres from a location given at
 * construction.
 */
package com.talvetor.xhafe.earthquakepro.controllers.comparators;

import android.location.Location;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.util.Comparator;

public class DistanceAsc implements Comparator<Earthquake> {

    private Location mLocation;

    public DistanceAsc(Location location){
        this.mLocation = location;
    }

    @Override
    public int compare(Earthquake right, Earthquake left) {

        // Without a location every pair ties, so no distance order is imposed.
        if (mLocation != null) {
            // Distances are recomputed for each test, and exactly equal distances fall through to
            // 0.
            if (right.getDistanceKm(mLocation) < left.getDistanceKm(mLocation)) {
                return -1;
            } else if (left.getDistanceKm(mLocation) < right.getDistanceKm(mLocation)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }

    }
}
