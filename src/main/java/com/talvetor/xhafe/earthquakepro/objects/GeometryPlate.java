/*
 * Holds a geometry type and its coordinates as a list of number lists.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import java.util.List;

public class GeometryPlate {
    public String type;
    public List<List<Double>> coordinates;
}
