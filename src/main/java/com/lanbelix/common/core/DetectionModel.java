/*
 * Describes the detections table and one row in it. toDdt builds the create statement from the
 * column constants. Each instance records the hour of day from a Calendar and turns it into
 * ContentValues for insertion.
 */
package com.lanbelix.common.core;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import java.util.Calendar;

public final class DetectionModel extends AppModel {
    public static final String TABLE_NAME = "detections";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_INTENSITY = "intensity";

    private final float time;

    @NonNull
    public static String toDdt() {
        // Expands to "CREATE TABLE detections (id, time, intensity, PRIMARY KEY (id))", with no
        // declared column types.
        return String.format("CREATE TABLE %s (%s, %s, %s, PRIMARY KEY (%s))", TABLE_NAME, COLUMN_ID, COLUMN_TIME, COLUMN_INTENSITY, COLUMN_ID);
    }

    public DetectionModel(@NonNull Calendar calendar) {
        // Only the hour, 0 to 23, is kept and stored as a float; for example, 14:45 becomes 14.0.
        this.time = calendar.get(Calendar.HOUR_OF_DAY);
    }

    public float getTime() {
        return this.time;
    }

    @NonNull
    @Override
    public ContentValues toContentValues() {
        // Only time and intensity are put, with intensity fixed at 0; the id column is not
        // included.
        ContentValues values = new ContentValues();
        values.put(DetectionModel.COLUMN_TIME, this.getTime());
        values.put(DetectionModel.COLUMN_INTENSITY, 0);
        return values;
    }
}
