/*
 * Orders earthquakes by numeric magnitude, largest first, by swapping the arguments passed to
 * Double.compare.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.util.Comparator;

public class ComparatorMagnitudeDesc implements Comparator<Earthquake> {

    @Override
    public int compare(Earthquake obj1, Earthquake obj2) {
        return (Double.compare(obj2.mag, obj1.mag));
    }
}
