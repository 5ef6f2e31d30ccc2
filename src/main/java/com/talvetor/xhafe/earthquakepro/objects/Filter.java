/*
 * Describes a named area filter: a center point, a distance, a magnitude, and updates and enabled
 * flags. A map Marker and Circle can be attached after construction.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

public class Filter {
    public String name;
    public double latitude;
    public double longitude;
    public double distance;
    public double magnitude;
    public boolean updates;
    public boolean enabled;
    public Marker marker;
    public Circle circle;

    public Filter(String name, double latitude, double longitude, double distance, double magnitude, boolean updates, boolean enabled) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.magnitude = magnitude;
        this.updates = updates;
        this.enabled = enabled;
    }

    /**
     * addMarker and addCircle replace any object stored earlier; the constructor leaves both null.
     */
    public void addMarker(Marker marker) {
        this.marker = marker;
    }

    public void addCircle(Circle circle) {
        this.circle = circle;
    }
}
