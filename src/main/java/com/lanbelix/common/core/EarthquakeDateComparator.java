/*
 * Orders earthquakes by date, returning the base Comparator's getA, getB or getC value when the
 * first is later, earlier, or at the same instant.
 */
package com.lanbelix.common.core;

import java.util.Date;

public final class EarthquakeDateComparator extends Comparator {

    public EarthquakeDateComparator(boolean ascending) {
        super(ascending);
    }

    @Override
    public int compare(EarthquakeModel a, EarthquakeModel b) {
        Date aDate = a.getDate();
        Date bDate = b.getDate();
        if (bDate.before(aDate)) {
            return super.getA();
        } else if (bDate.after(aDate)) {
            return super.getB();
        } else {
            return super.getC();
        }
    }
}
