/*
 * Orders earthquakes by numeric magnitude, smallest first, using Double.compare so even NaN values
 * get a consistent order.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.util.Comparator;

public class ComparatorMagnitudeAsc implements Comparator<Earthquake> {

    @Override
    public int compare(Earthquake obj1, Earthquake obj2) {
        return (Double.compare(obj1.mag, obj2.mag));
    }
}
