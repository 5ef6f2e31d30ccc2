/*
 * Orders earthquakes by magnitude, largest first.
 */
package com.talvetor.xhafe.earthquakepro.controllers.comparators;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.util.Comparator;

public class MagnitudeDesc implements Comparator<Earthquake> {
    @Override
    public int compare(Earthquake right, Earthquake left) {
        // Swapping the arguments reverses the order: with right at 4.5 and left at 6.1 the result
        // is positive, so 6.1 sorts first.
        return Double.compare(left.mag, right.mag);
    }
}
