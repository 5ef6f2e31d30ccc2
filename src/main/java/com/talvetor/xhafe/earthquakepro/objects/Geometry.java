/*
 * Holds a geometry type string and its coordinates as a double array.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Geometry {
    public String type;
    public double[] coordinates;
}
