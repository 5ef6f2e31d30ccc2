/*
 * Orders earthquakes by date, returning the superclass's getA, getB or getC result when b's date
 * is before, after or equal to a's.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.Comparator;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.Date;

public final class EarthquakeDateComparator extends Comparator {

    public EarthquakeDateComparator(boolean isAscending) {
        super(isAscending);
    }

    @Override
    public int compare(EarthquakeModel a, EarthquakeModel b) {
        Date o1 = a.getDate();
        Date o2 = b.getDate();
        return o2.before(o1) ? getA() : o2.after(o1) ? getB() : getC();
    }
}
