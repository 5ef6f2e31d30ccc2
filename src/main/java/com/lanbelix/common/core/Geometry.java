/*
 * Holds a point as a three-value array in longitude, latitude, third-value order, built from feed
 * JSON, a device Location or explicit numbers. Distances use the haversine formula on a sphere of
 * radius 6378.16 km, plus an optional vertical difference. The third value is altitude in metres
 * for a Location and depth for earthquake data; callers choose how to use it.
 */
package com.lanbelix.common.core;

import android.location.Location;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

public final class Geometry
        extends JsonModel
        implements Serializable {

    @NotNull
    private final double[] coordinates;
    @NotNull
    private final String type;

    /**
     * The Location's altitude, in metres, becomes the third coordinate.
     */
    public Geometry(
            @NotNull Location location) {
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        double altitude = location.getAltitude();
        this.type = "Point";
        this.coordinates = new double[]{
                longitude,
                latitude,
                altitude,
        };
    }

    public Geometry(
            @NotNull String type,
            double longitude,
            double latitude,
            double altitude) {
        this.type = type;
        this.coordinates = new double[]{
                longitude,
                latitude,
                altitude,
        };
    }

    @NotNull
    public
    String getType() {
        return this.type;
    }

    @NotNull
    public
    double[] getCoordinates() {
        return this.coordinates;
    }

    public
    double getLatitude() {
        return this.coordinates[1];
    }

    public
    double getLongitude() {
        return this.coordinates[0];
    }

    @NotNull
    @Override
    public
    String toString() {
        // Drops the third value and puts longitude first, for example "12.5,41.9".
        double longitude = this.coordinates[0];
        double latitude = this.coordinates[1];
        return longitude + "," + latitude;
    }

    @NotNull
    public
    String getDistanceInKm(
            @NotNull DecimalFormatter decimalFormatter,
            @NotNull Location location) {
        double distance = this.getDistanceAtSeaLevel(location) / 1000.0;
        return decimalFormatter.format(distance) + " km";
    }

    @NotNull
    public
    String getDistanceInMi(
            @NotNull DecimalFormatter decimalFormatter,
            @NotNull Location location) {
        double distance = this.getDistanceAtSeaLevel(location) / 1000.0;
        return decimalFormatter.format(distance / 1.60934) + " mi";
    }

    /**
     * Passes zero for both altitudes, so the result is surface distance alone, in metres.
     */
    public
    double getDistanceAtSeaLevel(
            @NotNull Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        return Geometry.distanceBetweenTwoPoints(
                latitude,
                longitude,
                this.getLatitude(),
                this.getLongitude(),
                0.0,
                0.0);
    }

    /**
     * Haversine surface distance in meters, combined with the altitude difference.
     */
    static
    public double distanceBetweenTwoPoints(
            double latitude1,
            double longitude1,
            double latitude2,
            double longitude2,
            double altitude1,
            double altitude2) {

        // Radius in kilometres; the result is turned into metres two steps later.
        double radius = 6378.16;
        // Haversine works on the sine squared of half of each angular difference, hence the
        // division by 2.
        double latitudeDifference = Math.toRadians(latitude2 - latitude1) / 2.0;
        double longitudeDifference = Math.toRadians(longitude2 - longitude1) / 2.0;
        double latitude1InRadians = Math.toRadians(latitude1);
        double latitude2InRadians = Math.toRadians(latitude2);

        double a = Math.sin(latitudeDifference) *
                Math.sin(latitudeDifference) +
                Math.cos(latitude1InRadians) *
                        Math.cos(latitude2InRadians) *
                        Math.sin(longitudeDifference) *
                        Math.sin(longitudeDifference);

        // c is the central angle in radians. Example: one degree of latitude gives 0.017453 rad ×
        // 6378.16 km ≈ 111.3 km, or about 111317 m.
        double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
        double latLongDistInMeters = c * radius * 1000.0;
        double pow1 = Math.pow(latLongDistInMeters, 2.0);
        // The altitude difference is combined by Pythagoras, so callers must pass metres. For
        // example, 30000 m across and 40000 m apart vertically gives 50000 m.
        double pow2 = Math.pow(altitude1 - altitude2, 2.0);
        return Math.sqrt(pow1 + pow2);
    }
}
