/*
 * A named map point with latitude, longitude, a distance, a magnitude and an enabled flag, which
 * can be tied to the map marker and circle drawn for it.
 */
package com.talvetor.xhafe.earthquakepro.models;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

public class Place {

    public String name;
    public double latitude, longitude, distance, magnitude;
    public boolean enabled;
    public Marker marker;
    public Circle circle;

    public Place(String name, double latitude, double longitude, double distance, double magnitude, boolean enabled) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.magnitude = magnitude;
        this.enabled = enabled;
    }

    /**
     * Keeps the marker on the place and replaces any earlier one.
     */
    public void addMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Keeps the circle on the place, replacing any earlier one.
     */
    public void addCircle(Circle circle) {
        this.circle = circle;
    }
}
