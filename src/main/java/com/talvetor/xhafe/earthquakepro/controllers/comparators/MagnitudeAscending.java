/*
 * Sorts earthquakes from weakest to strongest by magnitude with Double.compare, which places NaN
 * after every number.
 */
package com.talvetor.xhafe.earthquakepro.controllers.comparators;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.util.Comparator;

public class MagnitudeAscending implements Comparator<Earthquake> {

    @Override
    public int compare(Earthquake earthquake1, Earthquake earthquake2) {
        return Double.compare(earthquake1.getMag(), earthquake2.getMag());
    }
}
