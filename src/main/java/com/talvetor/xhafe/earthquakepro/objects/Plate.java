/*
 * Holds one plate feature: its type, geometry and properties.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Plate {
    public String type;
    public GeometryPlate geometry;
    public Properties properties;
}
