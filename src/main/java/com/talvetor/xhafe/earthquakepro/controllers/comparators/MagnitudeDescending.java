/*
 * Sorts earthquakes strongest first by swapping the arguments to Double.compare, so a NaN
 * magnitude comes first.
 */
package com.talvetor.xhafe.earthquakepro.controllers.comparators;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.util.Comparator;

public class MagnitudeDescending implements Comparator<Earthquake> {

    @Override
    public int compare(Earthquake earthquake1, Earthquake earthquake2) {
        return Double.compare(earthquake2.getMag(), earthquake1.getMag());
    }
}
