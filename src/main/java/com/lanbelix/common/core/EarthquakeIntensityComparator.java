/*
 * Orders earthquakes by intensity through Double.compare, swapping the operands when descending.
 */
package com.lanbelix.common.core;

public final class EarthquakeIntensityComparator extends Comparator {

    public EarthquakeIntensityComparator(boolean ascending) {
        super(ascending);
    }

    @Override
    public int compare(EarthquakeModel a, EarthquakeModel b) {
        // E.g. intensities 3.0 and 5.0 give a negative result ascending, so 3.0 sorts first, and a
        // positive one descending.
        if (isAscending()) {
            return Double.compare(a.getIntensity(), b.getIntensity());
        } else {
            return Double.compare(b.getIntensity(), a.getIntensity());
        }
    }
}
