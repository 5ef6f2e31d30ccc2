/*
 * Holds a collection type string and the list of plate features.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import java.util.List;

public class PlateCollection {
    public String type;
    public List<Plate> features;
}
