/*
 * Orders earthquakes by distance from a fixed reference location, mapping farther, nearer and
 * equal to the base Comparator's getA, getB and getC.
 */
package com.lanbelix.common.core;

import android.location.Location;

public final class EarthquakeDistanceComparator extends Comparator {
    private final Location location;

    public EarthquakeDistanceComparator(boolean ascending, Location location) {
        super(ascending);
        this.location = location;
    }

    @Override
    public int compare(EarthquakeModel a, EarthquakeModel b) {
        Location location = getLocation();
        // Without a reference location every pair gets getC, the same result as equal distances,
        // so the sort has no distance to go by.
        if (location == null) {
            return super.getC();
        }
        if (b.getDistance(location) < a.getDistance(location)) {
            return super.getA();
        } else if (a.getDistance(location) < b.getDistance(location)) {
            return super.getB();
        } else {
            return super.getC();
        }
    }

    public Location getLocation() {
        return location;
    }
}
