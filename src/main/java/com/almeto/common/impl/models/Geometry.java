package com.almeto.common.impl.models;

import android.location.Location;

import com.almeto.common.impl.Formatter;

import java.io.Serializable;

/**
 * Coordinates are kept longitude first, then latitude. The constructor, the getters and toString
 * all follow that order.
 */
public class Geometry implements Serializable {

    private String type;
    private double[] coordinates;

    public Geometry(String type, double longitude, double latitude) {
        this.type = type;
        this.coordinates = new double[] {longitude, latitude};
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    /**
     * The array must hold at least two values, or getLatitude and getLongitude throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }

    public double getLatitude() {
        return coordinates[1];
    }

    public double getLongitude() {
        return coordinates[0];
    }

    @Override
    public String toString() {
        return coordinates[0] + "," + coordinates[1];
    }

    /**
     * @param location Users current location
     * @return Distance from the user
     */
    public double getDistance(Location location) {
        // Returns metres, not kilometres; the two methods below divide by 1000.
        return distanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), getLatitude(), getLongitude(), 0, 0);
    }

    /**
     * @param location User's current location
     * @return Distance between the user and the earthquake in kilometer using {@link #getDistance(Location)}
     */
    public String getDistanceKm(Formatter formatter, Location location) {
        if (location == null)
            return null;
        return formatter.format(getDistance(location) / 1000) + " km";
    }

    /**
     * @return Distance between the user and the earthquake in Mile
     */
    public String getDistanceMi(Formatter formatter, Location location) {
        if (location == null) return null;
        return formatter.format(getDistance(location) / 1000 / 1.60934) + " mi";
    }

    /**
     * Method to calculate distance between two points on earth
     * @param lat1 Latitude for from
     * @param lon1 Longitude for from
     * @param lat2 Latitude for to
     * @param lon2 Longitude for to
     * @param el1 Elevation for from
     * @param el2 Elevation for to
     * @return distance in meter between the two points
     */
    public static double distanceBetweenTwoPoints(double lat1, double lon1, double lat2, double lon2, double el1, double el2) {

        final int R = 6371; // Radius of the earth in km

        Double latDistance = Math.toRadians(lat2 - lat1);
        Double lonDistance = Math.toRadians(lon2 - lon1);
        // Haversine formula. For example, points one degree of latitude apart give 6371 * pi /
        // 180, about 111.19 km, returned as about 111195 m.
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1000; // convert to meters

        double height = el1 - el2;

        // The elevation difference, in metres, is combined with the surface distance by
        // Pythagoras. With equal elevations the result is just the surface distance.
        distance = Math.pow(distance, 2) + Math.pow(height, 2);

        return Math.sqrt(distance);
    }

}
