package com.lanbelix.common.core;

import android.content.ContentValues;

import java.util.Calendar;

/**
 * <p>
 * The application-specific model for a seismograph event.
 */
public final class SeismographEventModel extends AppModel {
    public static final String TABLE_NAME = "detections";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_INTENSITY = "intensity";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    private final float time;
    private final long timestamp;

    /**
     * Returns the SQL command that creates the table for this model.
     *
     * @return The SQL command to create this model's table
     *         in an SQL Database.
     */
    public static String toDdt() {
        // Columns are declared without types, which SQLite accepts. This produces "CREATE TABLE
        // detections (id, time, intensity, timestamp, PRIMARY KEY (id))".
        return String.format(
                "CREATE TABLE %s (%s, %s, %s, %s, PRIMARY KEY (%s))",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_TIME,
                COLUMN_INTENSITY,
                COLUMN_TIMESTAMP,
                COLUMN_ID
        );
    }

    public SeismographEventModel() {
        Calendar calendar = Calendar.getInstance();
        // Holds the hour of day, 0 to 23, in the device's default time zone when the model is
        // created. The timestamp is epoch milliseconds.
        this.time = (float) calendar.get(Calendar.HOUR_OF_DAY);
        this.timestamp = calendar.getTimeInMillis();
    }

    public float getTime() {
        return this.time;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Converts this model to a ContentValues object for storage into an Android SQlite Database.
     *
     * @return ContentValues denoting this model represented as a column header and column value.
     */
    @Override
    public ContentValues toContentValues() {
        final float time = getTime();
        final long timestamp = getTimestamp();
        // No id value is put. Intensity is always stored as 0.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_INTENSITY, 0);
        values.put(COLUMN_TIMESTAMP, timestamp);
        return values;
    }
}
