/*
 * Sorts earthquakes nearest first from a location fixed at construction, comparing the kilometre
 * values from getDistance. Equal distances tie.
 */
package com.talvetor.xhafe.earthquakepro.controllers.comparators;

import android.location.Location;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.util.Comparator;

public class DistanceAscending implements Comparator<Earthquake> {

    private Location mLocation;

    public DistanceAscending(Location location) {
        this.mLocation = location;
    }

    @Override
    public int compare(Earthquake earthquake1, Earthquake earthquake2) {
        // With a null location every pair ties, so a stable sort leaves the list in its original
        // order.
        if (mLocation != null) {
            if (earthquake1.getDistance(mLocation) < earthquake2.getDistance(mLocation)) return -1;
            if (earthquake2.getDistance(mLocation) < earthquake1.getDistance(mLocation)) return 1;
        }
        return 0;
    }
}
