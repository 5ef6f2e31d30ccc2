/*
 * Holds one nearby city: its name, coordinates, and distance, direction and population as text.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class City {
    public String name;
    public String distance;
    public String direction;
    public String population;
    public double latitude;
    public double longitude;
}
