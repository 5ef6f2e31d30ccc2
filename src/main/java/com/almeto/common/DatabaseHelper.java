/*
 * Defines the SQLite schema for three tables (earthquakes, monitoring detections and alert places)
 * and the column-name constants that DatabaseAdapter builds its queries from. SQLiteOpenHelper
 * runs onCreate the first time the database file is opened. It runs onUpgrade when
 * DATABASE_VERSION is higher than the stored version, and onUpgrade drops and recreates all three
 * tables, so raising the version discards all stored data.
 */
package com.almeto.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database manager
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public final static String KEY_ID = "id";
    /**
     * Shares the value "magnitude" with KEY_MAGNITUDE, so Place data and earthquake data use the
     * same column name in their own tables.
     */
    public final static String KEY_L_MAGNITUDE = "magnitude";
    public final static String KEY_MAGNITUDE = "magnitude";
    public final static String KEY_IPOCENTER = "ipo";
    public final static String KEY_LATITUDE = "latitude";
    public final static String KEY_LONGITUDE = "longitude";
    public final static String KEY_PLACE = "place";
    public final static String KEY_TIME = "time";
    public final static String KEY_TIME_MILLS = "time_mills";
    public final static String KEY_DMIN = "dmin";
    public final static String KEY_UPDATE = "updated";
    public final static String KEY_DETAIL = "url";
    public final static String KEY_STATS_DATE = "statsdate";
    public final static String KEY_STATS_TIME = "statstime";
    public final static String KEY_PROVIDER = "provider";
    public final static String TABLE_EARTHQUAKE = "earthquake";

    public final static String KEY_INTENSITY = "intensity";
    public final static String TABLE_MONITOR = "earthquake_monitor";

    public final static String KEY_NAME = "name";
    public final static String KEY_DISTANCE = "distance";
    /**
     * Declared in the alerts schema, but createContentValues(Place) never sets it.
     */
    public final static String KEY_UPDATES = "updates";
    public final static String KEY_ENABLED = "enabled";
    public static final String TABLE_ALERTS = "alerts";

    public static final String KEY_NUMBER = "number";
    private static final String KEY_INDEX = "index";

    private static final String DATABASE_NAME = "earthquake_database.db";
    /**
     * Raising this value triggers onUpgrade on the next open, which wipes every table.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * Columns are declared without types, so SQLite applies no type affinity and keeps each value
     * as it was bound. The primary key on id is what CONFLICT_REPLACE in createEarthquakes matches
     * on.
     */
    private final static String CREATE_TABLE_EARTHQUAKE = "CREATE TABLE " + TABLE_EARTHQUAKE + " ("
            + KEY_ID + ", "
            + KEY_MAGNITUDE + ", "
            + KEY_IPOCENTER + ", "
            + KEY_LATITUDE + ", "
            + KEY_LONGITUDE + ", "
            + KEY_PLACE + ", "
            + KEY_TIME + ", "
            + KEY_UPDATE + ", "
            + KEY_DMIN + ", "
            + KEY_DETAIL + ", "
            + KEY_STATS_DATE + ", "
            + KEY_STATS_TIME + ", "
            + KEY_PROVIDER + ", "
            + KEY_TIME_MILLS + ", "
            + "PRIMARY KEY (" + KEY_ID + "));"

            + " CREATE INDEX " + KEY_INDEX + " ON " + TABLE_EARTHQUAKE + " ("
            + KEY_MAGNITUDE + " COLLATE NOCASE, "
            + KEY_IPOCENTER + " COLLATE NOCASE, "
            + KEY_PLACE + " COLLATE NOCASE, "
            + KEY_TIME + " COLLATE NOCASE, "
            + KEY_STATS_DATE + " COLLATE NOCASE, "
            + KEY_STATS_TIME + " COLLATE NOCASE);";

    /**
     * Holds one row per monitoring detection; rows are counted per time value when the chart is
     * built.
     */
    private final static String CREATE_TABLE_MONITORING = "CREATE TABLE " + TABLE_MONITOR + " ("
            + KEY_ID + ", "
            + KEY_TIME + ", "
            + KEY_INTENSITY + ", "
            + "PRIMARY KEY (" + KEY_ID + "));";

    private final static String CREATE_TABLE_ALERTS = "CREATE TABLE " + TABLE_ALERTS + " ("
            + KEY_ID + ", "
            + KEY_NAME + ", "
            + KEY_LATITUDE + ", "
            + KEY_LONGITUDE + ", "
            + KEY_DISTANCE + ", "
            + KEY_MAGNITUDE + ", "
            + KEY_UPDATES + ", "
            + KEY_ENABLED + ", "
            + "PRIMARY KEY (" + KEY_ID + "));";

    /**
     * SQLiteOpenHelper opens the file lazily on the first getWritableDatabase, which is when
     * onCreate or onUpgrade runs.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create database schemas ...
        db.execSQL(CREATE_TABLE_EARTHQUAKE);
        // Each table is created by its own execSQL call.
        db.execSQL(CREATE_TABLE_MONITORING);
        db.execSQL(CREATE_TABLE_ALERTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping with IF EXISTS lets the upgrade run even when a table is absent, before
        // onCreate rebuilds the schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EARTHQUAKE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MONITOR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTS);
        onCreate(db);
    }
}
