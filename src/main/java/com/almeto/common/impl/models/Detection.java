/*
 * Records one row per detection in the SQLite table "detections", keeping only the hour of day it
 * happened, and reads the rows back as an hourly histogram. A Detection is built from a Calendar,
 * turned into ContentValues by toContentValues and inserted by persistDetection.
 * getHourlyDetectionCount groups all rows by hour into a 24-slot Entry array and a total count,
 * both wrapped in Options.
 */
package com.almeto.common.impl.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almeto.common.impl.DatabaseManager;
import com.almeto.common.models.Model;
import com.github.mikephil.charting.data.Entry;

import java.util.Calendar;

public class Detection extends Model {

    public static final String TABLE_NAME = "detections";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_INTENSITY = "intensity";
    private float time;

    public Detection(Calendar calendar) {
        // Only HOUR_OF_DAY (0–23) is kept, so 14:35 is stored as 14.0; minutes and the date are
        // dropped.
        this.time = calendar.get(Calendar.HOUR_OF_DAY);
    }

    public void setTime(float time) {
        this.time = time;
    }

    public float getTime() {
        return time;
    }

    @Override
    protected ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIME, getTime());
        // There is no intensity field, so every row gets 0.
        values.put(COLUMN_INTENSITY, 0);
        return values;
    }

    public static void persistDetection(Context context, Detection detection) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getWritableDatabase();
        db.insert(TABLE_NAME, null, detection.toContentValues());
    }

    public static boolean removeDetections(Context context) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getWritableDatabase();
        // A null where clause deletes every row; returns false when the table was already empty.
        int count = db.delete(TABLE_NAME, null, null);
        return count > 0;
    }

    public static Options getHourlyDetectionCount(Context context) {
        Options model = new Options();
        model.setCount(0);
        Entry[] entries = new Entry[24];
        String query = String.format("SELECT *, COUNT(%s) AS %s FROM %s GROUP BY %s", COLUMN_TIME, "number", TABLE_NAME,
                COLUMN_TIME);
        Cursor cursor = DatabaseManager.executeQuery(context, query, null);
        try {
        while (cursor.moveToNext()) {
            // The stored hour is used as the array index, so it must lie in 0–23; slots for hours
            // with no rows stay null.
            int time = (int) cursor.getFloat(cursor.getColumnIndex(COLUMN_TIME));
            int number = Integer.parseInt(cursor.getString(cursor.getColumnIndex("number")));
            entries[time] = new Entry(time, number);
            model.setCount(model.getCount() + number);
        }
        } finally {
            cursor.close();
        }
        model.setEntries(getEntriesFromEntry(entries));
        return model;
    }


    public static String toDDT() {
        return String.format("CREATE TABLE %s (%s, %s, %s, PRIMARY KEY (%s))", TABLE_NAME, COLUMN_ID, COLUMN_TIME, COLUMN_INTENSITY, COLUMN_ID);
    }
}
