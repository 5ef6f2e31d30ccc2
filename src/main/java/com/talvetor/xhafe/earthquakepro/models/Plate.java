/*
 * Feature record with a type string, plate properties and plate geometry.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class Plate {
    public String type;
    public Properties properties;
    public GeometryPlate geometry;
}
