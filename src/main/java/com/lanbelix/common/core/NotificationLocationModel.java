/*
 * Represents a user-chosen place for earthquake alerts: a fixed latitude and longitude, an
 * editable name, a distance in kilometres, a magnitude value and an on/off flag. It is read from
 * and written to the notification_locations table, and passed between screens as a Serializable
 * Bundle extra. It can also hold the map marker and circle drawn for it. Those map objects are
 * transient, so they come back null after a trip through a Bundle and must be set again.
 */
package com.lanbelix.common.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * Model used for each notification location row in table
 */

public final class NotificationLocationModel
        extends AppModel
        implements Serializable {

    @Nullable
    private transient Marker marker;
    @Nullable
    private transient Circle circle;

    /**
     * The column list includes id, the primary key, and updates, but the Cursor constructor reads
     * neither and toContentValues writes neither.
     */
    static
    public String toDdt() {
        return String.format(
                "CREATE TABLE %s (%s, %s, %s, %s, %s, %s, %s, %s, PRIMARY KEY (%s))",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_NAME,
                COLUMN_LATITUDE,
                COLUMN_LONGITUDE,
                COLUMN_DISTANCE,
                COLUMN_L_MAGNITUDE,
                COLUMN_UPDATES,
                COLUMN_ENABLED,
                COLUMN_ID);
    }

    /**
     * Returns null when the key is absent. API 33 and later use the typed getSerializable
     * overload; older versions cast the untyped result.
     */
    @Nullable
    public static
    NotificationLocationModel fromBundle(
            @NotNull Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return bundle.getSerializable(
                    "com.talvetor.example.earthquakepro.INTENT_KEY",
                    NotificationLocationModel.class);
        return (NotificationLocationModel) bundle
                .getSerializable("com.talvetor.example.earthquakepro.INTENT_KEY");
    }

    @NotNull
    private String name;
    private final double latitude;
    private final double longitude;
    private double distance;
    private double magnitude;
    private boolean enabled;

    /**
     * The cursor must already be on a row. enabled is true only when the stored integer is exactly
     * 1.
     */
    public
    NotificationLocationModel(
            @NotNull Cursor cursor) {
        int index1 = SqLiteClient.getColumnIndex(cursor, COLUMN_NAME);
        int index2 = SqLiteClient.getColumnIndex(cursor, COLUMN_LATITUDE);
        int index3 = SqLiteClient.getColumnIndex(cursor, COLUMN_LONGITUDE);
        int index4 = SqLiteClient.getColumnIndex(cursor, COLUMN_DISTANCE);
        int index5 = SqLiteClient.getColumnIndex(cursor, COLUMN_L_MAGNITUDE);
        int index6 = SqLiteClient.getColumnIndex(cursor, COLUMN_ENABLED);
        this.name = cursor.getString(index1);
        this.latitude = cursor.getDouble(index2);
        this.longitude = cursor.getDouble(index3);
        this.distance = cursor.getDouble(index4);
        this.magnitude = cursor.getDouble(index5);
        this.enabled = cursor.getInt(index6) == 1;
    }

    /**
     * distance is in kilometres, as getDistanceInMeters multiplies it by 1000.
     */
    public
    NotificationLocationModel(
            @NotNull String name,
            double latitude,
            double longitude,
            double distance,
            double magnitude,
            boolean enabled) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.magnitude = magnitude;
        this.enabled = enabled;
    }

    @NotNull
    public
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.talvetor.example.earthquakepro.INTENT_KEY", this);
        return bundle;
    }

    public
    void setName(
            @NotNull String name) {
        this.name = name;
    }

    @NotNull
    public
    String getName() {
        return this.name;
    }

    public
    double getLatitude() {
        return this.latitude;
    }

    public
    double getLongitude() {
        return this.longitude;
    }

    public
    void setDistance(
            double distance) {
        this.distance = distance;
    }

    public
    double getDistance() {
        return this.distance;
    }

    /**
     * Example: a distance of 25.0 gives 25000.0.
     */
    public
    double getDistanceInMeters() {
        return this.getDistance() * 1000.0;
    }

    /**
     * Writes the magnitude field that is stored under COLUMN_L_MAGNITUDE.
     */
    public
    void setIntensity(
            double magnitude) {
        this.magnitude = magnitude;
    }

    public
    double getIntensity() {
        return this.magnitude;
    }

    public
    void setEnabled(
            boolean enabled) {
        this.enabled = enabled;
    }

    public
    boolean isEnabled() {
        return this.enabled;
    }

    @Nullable
    public
    Marker getMarker() {
        return this.marker;
    }

    public
    void setMarker(
            @NotNull Marker marker) {
        this.marker = marker;
    }

    public
    Circle getCircle() {
        return this.circle;
    }

    public
    void setCircle(
            @NotNull Circle circle) {
        this.circle = circle;
    }

    /**
     * enabled goes in as a Boolean, which SQLite stores as 1 or 0, and the Cursor constructor
     * compares the stored value with 1. The name, position, distance, magnitude and flag are the
     * only values written.
     */
    @Override
    public
    ContentValues toContentValues() {
        String name = this.getName();
        double latitude = this.getLatitude();
        double longitude = this.getLongitude();
        double distance = this.getDistance();
        double magnitude = this.getIntensity();
        boolean enabled = this.isEnabled();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME, name);
        contentValues.put(COLUMN_LATITUDE, latitude);
        contentValues.put(COLUMN_LONGITUDE, longitude);
        contentValues.put(COLUMN_DISTANCE, distance);
        contentValues.put(COLUMN_L_MAGNITUDE, magnitude);
        contentValues.put(COLUMN_ENABLED, enabled);
        return contentValues;
    }

    /**
     * Shared by toDdt, toContentValues and the Cursor constructor, so a rename must stay
     * consistent across all three.
     */
    public static final String TABLE_NAME = "notification_locations";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_L_MAGNITUDE = "magnitude";
    public static final String COLUMN_ENABLED = "enabled";
    public static final String COLUMN_UPDATES = "updates";
}
