/*
 * Place is a saved alert location with a name, coordinates, distance, magnitude and an enabled
 * flag, plus a map marker and circle that exist only in memory. toContentValues maps the stored
 * fields to columns. createAlerts replaces the whole table with a given list in one transaction,
 * and getAlerts and getEnabledAlerts rebuild new Place objects from the rows. toDDT returns the
 * CREATE TABLE statement for the same column names. The marker and circle are never written or
 * read, so every Place returned by the read methods has them null.
 */
package com.almeto.common.impl.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almeto.common.impl.DatabaseManager;
import com.almeto.common.models.Model;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class Place extends Model {

    private String name;
    private double latitude, longitude, distance, magnitude;
    /**
     * The marker and circle are live map objects held for display only; no database method touches
     * them.
     */
    private Marker marker;
    private Circle circle;
    private boolean enabled;

    public static final String TABLE_NAME = "places";

    /**
     * The id column appears only as the primary key in toDDT; no method here writes or reads it.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_DISTANCE = "distance";
    private static final String COLUMN_L_MAGNITUDE = "magnitude";
    /**
     * The updates column exists only in the table definition; nothing here fills or reads it.
     */
    private static final String COLUMN_UPDATES = "updates";
    private static final String COLUMN_ENABLED = "enabled";

    public Place(String name, double latitude, double longitude, double distance, double magnitude, boolean enabled) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.magnitude = magnitude;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(double magnitude) {
        this.magnitude = magnitude;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    /**
     * This assigns exactly like setMarker, so a previously held marker is just dropped from this
     * object; nothing here removes it from a map.
     */
    public void addMarker(Marker marker) {
        this.marker = marker;
    }

    public void addCircle(Circle circle) {
        this.circle = circle;
    }

    @Override
    protected ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, getName());
        cv.put(COLUMN_LATITUDE, getLatitude());
        cv.put(COLUMN_LONGITUDE, getLongitude());
        cv.put(COLUMN_DISTANCE, getDistance());
        cv.put(COLUMN_L_MAGNITUDE, getMagnitude());
        cv.put(COLUMN_ENABLED, isEnabled());
        return cv;
    }

    /**
     * The table is replaced wholesale: the rows afterwards are exactly the given list, so an empty
     * list clears all saved places.
     */
    public static void createAlerts(Context context, ArrayList<Place> places) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        // All rows are deleted first, inside the transaction, so readers never see a mix of old
        // and new rows once it commits.
        db.delete(Place.TABLE_NAME, null, null);
        for(int i = 0; i< places.size(); i++) {
            db.insert(Place.TABLE_NAME, null, places.get(i).toContentValues());
        }
        // The transaction must be marked successful before endTransaction, otherwise
        // endTransaction rolls back the delete and every insert.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public static ArrayList<Place> getAlerts(Context context) {
        ArrayList<Place> places = new ArrayList<>();
        // Disabled places are included, and rows come back in whatever order SQLite returns them.
        String query = String.format("SELECT * FROM %s", TABLE_NAME);
        Cursor cursor = DatabaseManager.executeQuery(context, query, null);
        while(cursor.moveToNext()) {
            // Each row is converted on its own, so a row that throws is logged and skipped while
            // the remaining rows are still read.
            try {
                // enabled is true only when the stored value is exactly 1; any other value gives
                // false.
                Place place = new Place(
                        cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                        cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(COLUMN_DISTANCE)),
                        cursor.getDouble(cursor.getColumnIndex(COLUMN_L_MAGNITUDE)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLED)) == 1
                );
                places.add(place);
            } catch (Exception e) {e.printStackTrace();}
        }
        cursor.close();
        return places;
    }

    public static ArrayList<Place> getEnabledAlerts(Context context) {
        ArrayList<Place> places = new ArrayList<>();
        // The filter matches the 1 that toContentValues stores for true, so only enabled places
        // are rebuilt.
        String query = String.format("SELECT * FROM %s WHERE %s = 1", TABLE_NAME, COLUMN_ENABLED);
        Cursor cursor = DatabaseManager.executeQuery(context, query, null);
        while(cursor.moveToNext()) {
            try {
                Place place = new Place(
                        cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                        cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(COLUMN_DISTANCE)),
                        cursor.getDouble(cursor.getColumnIndex(COLUMN_L_MAGNITUDE)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLED)) == 1
                );
                places.add(place);
            } catch (Exception e) {e.printStackTrace();}
        }
        cursor.close();
        return places;
    }

    /**
     * The columns are declared without types, and id is the primary key. For example, the
     * statement starts CREATE TABLE places (id, name, latitude, …).
     */
    public static String toDDT() {
        return String.format("CREATE TABLE %s (%s, %s, %s, %s, %s, %s, %s, %s, PRIMARY KEY (%s))",
                Place.TABLE_NAME,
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
}
