/*
 * Pairs a geometry with an Earthquake stored as its properties.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Features {
    public Geometry geometry;
    public Earthquake properties;
}
