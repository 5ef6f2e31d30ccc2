/*
 * Geometry type string with coordinates held as nested lists of Double values.
 */
package com.talvetor.xhafe.earthquakepro.models;

import java.util.List;

public class GeometryPlate {

    public String type;
    public List<List<Double>> coordinates;
}
