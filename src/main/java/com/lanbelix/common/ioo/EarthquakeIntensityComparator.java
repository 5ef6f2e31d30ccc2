/*
 * Orders earthquakes by intensity with Double.compare and ignores the superclass result getters.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.Comparator;
import com.lanbelix.common.core.EarthquakeModel;

public final class EarthquakeIntensityComparator extends Comparator {

    public EarthquakeIntensityComparator(boolean isAscending) {
        super(isAscending);
    }

    @Override
    public int compare(EarthquakeModel a, EarthquakeModel b) {
        double o1 = a.getIntensity();
        double o2 = b.getIntensity();
        // Swapping the operands reverses the order: ascending with intensities 3.0 and 5.0 gives a
        // negative result, so a sorts first.
        return isAscending() ? Double.compare(o1, o2) : Double.compare(o2, o1);
    }
}
