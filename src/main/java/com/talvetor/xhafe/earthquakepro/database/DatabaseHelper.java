/*
 * SQLiteOpenHelper that defines the column and table names shared with DatabaseAdapter, and
 * creates the earthquake, monitor and alerts tables. Any version change drops all three and
 * recreates them.
 */
package com.talvetor.xhafe.earthquakepro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the index on the earthquake table; it is only used inside the table-creation SQL
     * here.
     */
    private static final String KEY_INDEX = "index";
    static final String KEY_ID = "id";
    static final String KEY_TIME = "time";
    static final String KEY_LATITUDE = "latitude";
    static final String KEY_LONGITUDE = "longitude";
    static final String KEY_NAME = "name";
    static final String KEY_DISTANCE = "distance";
    static final String KEY_L_MAGNITUDE = "magnitude";
    static final String KEY_UPDATES = "updates";
    static final String KEY_ENABLED = "enabled";

    static final String KEY_IPOCENTER = "ipo";
    static final String KEY_PLACE = "place";
    static final String KEY_DETAIL = "url";
    static final String KEY_UPDATE = "updated";
    public static final String KEY_TIME_MILLS = "time_mills";
    static final String KEY_STATS_DATE = "statsdate";
    static final String KEY_STATS_TIME = "statstime";
    static final String KEY_INTENSITY = "intensity";
    static final String KEY_PROVIDER = "provider";
    static final String KEY_DMIN = "dmin";
    static final String KEY_NUMBER = "number";

    static final String TABLE_MONITOR = "earthquake_monitor";
    static final String TABLE_EARTHQUAKE = "earthquake";
    static final String TABLE_ALERTS = "alerts";

    /**
     * Sort suffixes start with a space so they can be appended straight after a column name in
     * ORDER BY.
     */
    public static final String KEY_DESC = " DESC";
    public static final String KEY_ASC = " ASC";
    /**
     * Same column as KEY_L_MAGNITUDE, but public, so code outside this package can build sort
     * clauses.
     */
    public static final String KEY_MAGNITUDE = "magnitude";

    /**
     * Columns are declared without types, so SQLite keeps whatever value type each insert
     * supplies.
     */
    private static final String CREATE_TABLE_MONITORING = "CREATE TABLE " +
            TABLE_MONITOR +
            " (id, time, intensity, PRIMARY KEY (id));";

    /**
     * The index covers the searchable and grouped columns, each compared without regard to case.
     */
    private static final String CREATE_TABLE_EARTHQUAKE = "CREATE TABLE " +
            TABLE_EARTHQUAKE +
            " (id, magnitude, ipo, latitude, longitude, place, time, updated, dmin, url, statsdate, statstime, provider, time_mills, PRIMARY KEY (id)); " +
            "CREATE INDEX " +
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

    private static final String CREATE_TABLE_ALERTS = "CREATE TABLE " +
            TABLE_ALERTS +
            " (id, name, latitude, longitude, distance, magnitude, updates, enabled, PRIMARY KEY (id));";

    private static final String DATABASE_NAME = "earthquake_database.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade when the database is next opened.
     */
    private static final int DATABASE_VERSION = 10;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist, creating all three tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_EARTHQUAKE);
        db.execSQL(CREATE_TABLE_MONITORING);
        db.execSQL(CREATE_TABLE_ALERTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EARTHQUAKE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MONITOR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTS);
        onCreate(db);
    }
}
