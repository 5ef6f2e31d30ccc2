/*
 * Orders earthquakes by magnitude, smallest first, through Double.compare.
 */
package com.talvetor.xhafe.earthquakepro.controllers.comparators;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.util.Comparator;

public class MagnitudeAsc implements Comparator<Earthquake> {
    @Override
    public int compare(Earthquake right, Earthquake left) {
        // Double.compare also puts NaN after every number.
        return Double.compare(right.mag, left.mag);
    }
}
