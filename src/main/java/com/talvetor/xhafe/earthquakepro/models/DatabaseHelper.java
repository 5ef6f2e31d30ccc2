/*
 * Creates and versions the app's local SQLite store, which has three tables: earthquakes, a
 * monitor table of timed intensity values, and alerts. It also publishes the table and column
 * names that other code uses to query them. SQLiteOpenHelper calls onCreate for a new database
 * file and onUpgrade when the stored version is below DATABASE_VERSION. The upgrade drops every
 * table and rebuilds it, so all cached rows are lost on each version bump.
 */
package com.talvetor.xhafe.earthquakepro.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "earthquake_database.db";
    /**
     * Raising this makes existing installs run onUpgrade, which wipes every table. Lowering it
     * below an installed version makes the default onDowngrade throw.
     */
    private static final int DATABASE_VERSION = 10;

    public static final String TABLE_EARTHQUAKE = "earthquake";
    /**
     * Primary key column of all three tables.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_L_MAGNITUDE = "magnitude";
    public static final String KEY_IPOCENTER = "ipo";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_PLACE = "place";
    public static final String KEY_TIME = "time";
    public static final String KEY_TIME_MILLS = "time_mills";
    public static final String KEY_UPDATE = "updated";
    public static final String KEY_DMIN = "dmin";
    public static final String KEY_DETAIL = "url";
    public static final String KEY_STATS_DATE = "statsdate";
    public static final String KEY_STATS_TIME = "statstime";
    public static final String KEY_PROVIDER = "provider";
    private static final String KEY_INDEX = "index";

    /**
     * Columns have no declared type, so SQLite stores each value in whatever storage class it was
     * inserted with. Because id is the primary key, a second row with the same id conflicts.
     */
    private static final String CREATE_TABLE_EARTHQUAKE = "CREATE TABLE " + TABLE_EARTHQUAKE +
            " (" +
            KEY_ID + ", " +
            KEY_L_MAGNITUDE + ", " +
            KEY_IPOCENTER + ", " +
            KEY_LATITUDE + ", " +
            KEY_LONGITUDE + ", " +
            KEY_PLACE + ", " +
            KEY_TIME + ", " +
            KEY_UPDATE + ", " +
            KEY_DMIN + ", " +
            KEY_DETAIL + ", " +
            KEY_STATS_DATE + ", " +
            KEY_STATS_TIME + ", " +
            KEY_PROVIDER + ", " +
            KEY_TIME_MILLS +
            ", PRIMARY KEY (" + KEY_ID + "));" +
            " CREATE INDEX " +
            KEY_INDEX +
            " ON " +
            TABLE_EARTHQUAKE +
            " (" +
            KEY_L_MAGNITUDE + " COLLATE NOCASE, " +
            KEY_IPOCENTER + " COLLATE NOCASE, " +
            KEY_PLACE + " COLLATE NOCASE, " +
            KEY_TIME + " COLLATE NOCASE, " +
            KEY_STATS_DATE + " COLLATE NOCASE, " +
            KEY_STATS_TIME + " COLLATE NOCASE" +
            ");";

    public static final String TABLE_MONITOR = "earthquake_monitor";
    public static final String KEY_INTENSITY = "intensity";
    /**
     * Same column name as KEY_L_MAGNITUDE, used here for the alerts table.
     */
    public static final String KEY_MAGNITUDE = "magnitude";

    private static final String CREATE_TABLE_MONITORING = "CREATE TABLE " + TABLE_MONITOR +
            " (" +
            KEY_ID + ", " +
            KEY_TIME + ", " +
            KEY_INTENSITY +
            ", PRIMARY KEY (" + KEY_ID + "));";

    public static final String TABLE_ALERTS = "alerts";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_NAME = "name";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_UPDATES = "updates";

    /**
     * Alerts table that reuses the latitude, longitude and magnitude column names of the
     * earthquake table, keyed by id.
     */
    private static final String CREATE_TABLE_ALERTS = "CREATE TABLE " + TABLE_ALERTS +
            " (" +
            KEY_ID + ", " +
            KEY_NAME + ", " +
            KEY_LATITUDE + ", " +
            KEY_LONGITUDE + ", " +
            KEY_DISTANCE + ", " +
            KEY_MAGNITUDE + ", " +
            KEY_UPDATES + ", " +
            KEY_ENABLED +
            ", PRIMARY KEY (" + KEY_ID + "));";

    /**
     * Passing a null factory selects the default cursors. The file is opened later, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs for a brand-new database and again from onUpgrade after the drops, issuing one
        // CREATE per table.
        database.execSQL(CREATE_TABLE_EARTHQUAKE);
        database.execSQL(CREATE_TABLE_MONITORING);
        database.execSQL(CREATE_TABLE_ALERTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // All tables are dropped whatever oldVersion is, so stored earthquakes, monitor rows and
        // alerts are discarded. IF EXISTS avoids a failure when a table is absent.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_EARTHQUAKE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_MONITOR);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTS);

        // Rebuilds the current schema so the file matches DATABASE_VERSION afterwards.
        onCreate(database);
    }
}
