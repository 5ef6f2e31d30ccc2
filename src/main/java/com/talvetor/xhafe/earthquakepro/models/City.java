/*
 * Nearby-place record: the coordinates are doubles, and every other detail, distance included, is
 * text.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class City {

    public String name;
    public String direction;
    public String population;
    public double latitude;
    public double longitude;
    public String distance;

}
