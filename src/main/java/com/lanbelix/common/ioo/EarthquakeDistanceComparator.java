/*
 * Orders earthquakes by their distance from a Location fixed at construction, returning the
 * superclass results getA, getB and getC.
 */
package com.lanbelix.common.ioo;

import android.location.Location;

import com.lanbelix.common.core.Comparator;
import com.lanbelix.common.core.EarthquakeModel;

public final class EarthquakeDistanceComparator extends Comparator {

    private final Location location;

    public EarthquakeDistanceComparator(boolean isAscending, Location location) {
        super(isAscending);
        this.location = location;
    }

    @Override
    public int compare(EarthquakeModel a, EarthquakeModel b) {
        Location location = getLocation();
        // Without a location, every pair gets getC(), the same result used for equal distances.
        if (location == null) return getC();
        return b.getDistance(location) < a.getDistance(location) ? getA() :
                a.getDistance(location) < b.getDistance(location) ? getB() : getC();
    }

    public Location getLocation() {
        return location;
    }
}
