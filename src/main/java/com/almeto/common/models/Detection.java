/*
 * Records detections as rows keyed by hour of day and reads them back as hourly counts for a
 * chart. A detection stores only the hour from the calendar it is built with. persistDetection
 * inserts one row. getHourlyDetectionCount groups the rows by hour into a 24-slot entry array plus
 * a running total. removeDetections clears the table, and toDDT gives the statement that creates
 * it.
 */
package com.almeto.common.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almeto.common.DatabaseManager;
import com.github.mikephil.charting.data.Entry;

import java.util.Calendar;

public class Detection extends BasicModel
{
    public static final String TABLE_NAME = "detections";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_INTENSITY = "intensity";
    /**
     * Holds the hour of day as a float; the constructor sets a whole hour from 0 to 23.
     */
    private float time;

    public Detection(Calendar date)
    {
        // For example, a calendar at 14:30 gives 14.0.
        time = date.get(Calendar.HOUR_OF_DAY);
    }

    public void setTime(float time)
    {
        this.time = time;
    }

    public float getTime()
    {
        return time;
    }

    @Override
    protected ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        // The id is not put, and intensity is always written as 0.
        values.put(COLUMN_TIME, getTime());
        values.put(COLUMN_INTENSITY, 0);

        return values;
    }

    public static void persistDetection(Context context, Detection detection)
    {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        SQLiteDatabase database = manager.getWritableDatabase();

        // The row is built by the overridden toContentValues, so only time and intensity are
        // supplied.
        database.insert(TABLE_NAME, null, detection.toContentValues());
    }

    public static boolean removeDetections(Context context)
    {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        SQLiteDatabase database = manager.getWritableDatabase();

        // Deletes every row and reports true only if at least one row existed.
        return database.delete(TABLE_NAME, null, null) > 0;
    }

    public static Options getHourlyDetectionCount(Context context)
    {
        Options options = new Options();
        options.setCount(0);
        // There is one slot per hour, indexed by the hour value; hours with no rows stay null
        // until the helper fills them.
        Entry[] entries = new Entry[24];

        // Gives one row per distinct time with its row count under the shared number alias.
        String queryFormat = "SELECT *, COUNT(%s) AS %s FROM %s GROUP BY %s";
        String query = String.format(queryFormat, COLUMN_TIME, KEY_NUMBER, TABLE_NAME, COLUMN_TIME);

        Cursor cursor = DatabaseManager.executeQuery(context, query, null);
        while ( cursor.moveToNext())
        {
            // The hour is stored as a float, so it is read back as a number rather than parsed as text
            int time = cursor.getInt(cursor.getColumnIndex(COLUMN_TIME));
            // The count is read as text and parsed into an int.
            int number = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_NUMBER)));
            // Stored times must be whole hours from 0 to 23, or this index throws; for example,
            // three rows at hour 14 set slot 14 to an entry at (14, 3).
            entries[time] = new Entry(time, number);
            // Accumulates the total across all hours, so counts of 3 and 2 give 5.
            options.setCount(options.getCount() + number);
        }

        cursor.close();

        // The gaps are filled with zero entries, so the returned list always has 24 points.
        options.setEntries(getEntriesFromEntry(entries));
        return options;
    }

    public static String toDDT()
    {
        // The three columns are declared without types, and id is the primary key.
        return String.format("CREATE TABLE %s (%s, %s, %s, PRIMARY KEY (%s))",
                TABLE_NAME, COLUMN_ID, COLUMN_TIME, COLUMN_INTENSITY, COLUMN_ID);
    }
}
