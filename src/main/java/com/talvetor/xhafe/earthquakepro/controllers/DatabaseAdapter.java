/*
 * Keeps one shared SQLite helper and offers static methods that store and read earthquakes,
 * monitoring detections and alert places. getInstance must run first with a Context. Until then
 * the methods skip the database and return defaults: an empty list, false, 0, or zero-filled chart
 * data. Writes for earthquakes and alerts replace the whole table inside one transaction. Reads
 * turn cursor rows back into model objects, or into fixed-size arrays of chart entries (24 hourly
 * or 7 daily slots) that getEntriesFromEntry turns into padded lists.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetor.xhafe.earthquakepro.models.DatabaseHelper;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.models.Options;
import com.talvetor.xhafe.earthquakepro.models.Place;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseAdapter {

    /**
     * The one helper used by every method; it stays null until getInstance runs, and each database
     * method checks for that.
     */
    private static DatabaseHelper instance;

    /**
     * Synchronized so that two threads making the first call together cannot build two helpers.
     * Later calls ignore the given context and return the helper that already exists.
     */
    public static synchronized DatabaseHelper getInstance(Context context){
        if (instance == null){
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Returns null instead of throwing when getInstance has not run, so callers check the cursor
     * for null. The args bind to the ? placeholders in order.
     */
    private static Cursor queryExecutor(String query, String[] args){
        return instance != null ? instance.getWritableDatabase().rawQuery(query, args) : null;
    }

    /**
     * Builds the row for one monitoring detection, with intensity always 0. Counts come later from
     * grouping rows, so each detection must be its own row.
     */
    private static ContentValues createContentValues(float time){
        ContentValues values = new ContentValues();
        // getMonitoringEntries groups on this column and uses its value as an index into a 24-slot
        // array.
        values.put("time", time);
        values.put("intensity", 0);
        return values;
    }

    //ContentValues for earthquake objects
    private static ContentValues createContentValues(Earthquake earthquake){
        // These column names must match the ones read back in getEarthquakesByFilter. time holds
        // the formatted string and time_mills the epoch value used for sorting. statsdate and
        // statstime feed the day and week aggregate queries.
        ContentValues values = new ContentValues();
        values.put("id", earthquake.getId());
        values.put("magnitude", earthquake.getMag());
        values.put("ipo", earthquake.getIpo());
        values.put("latitude", earthquake.getLat());
        values.put("longitude", earthquake.getLon());
        values.put("place", earthquake.getPlace());
        values.put("time", earthquake.getTimeString());
        values.put("updated", earthquake.getUpdateTime());
        values.put("dmin", earthquake.getDMIN());
        values.put("url", earthquake.getDetailURL());
        values.put("statsdate", earthquake.getStatsDate());
        values.put("statstime", earthquake.getStatsTime());
        values.put("provider", earthquake.getProvider());
        values.put("time_mills", earthquake.getTimeMills());
        return values;
    }

    private static ContentValues createContentValues(Place place){
        ContentValues values = new ContentValues();
        values.put("name", place.name);
        values.put("latitude", place.latitude);
        values.put("longitude", place.longitude);
        values.put("distance", place.distance);
        values.put("magnitude", place.magnitude);
        // Stored from a boolean. getAlerts compares the stored int with 1, and getEnabledAlerts
        // filters on enabled = 1.
        values.put("enabled", place.enabled);
        return values;
    }

    /** Monitoring detections **/

    public static void createMonitoringDetection(float time){
        // Without a helper the detection is dropped with no error.
        if (instance != null){
            ContentValues values = createContentValues(time);
            SQLiteDatabase database = instance.getWritableDatabase();
            database.insert("earthquake_monitor", null, values);
        }
    }

    public static boolean deleteAllMonitoringDetections(){
        // True only when at least one row was removed. An empty table gives false, and so does a
        // missing helper.
        return instance != null && instance.getWritableDatabase().delete("earthquake_monitor", null, null) > 0;
    }

    /**
     * Swaps the cached table for the given list. The delete and all inserts commit together, so
     * readers see either the old rows or the complete new set.
     */
    public static void createEarthquakes(ArrayList<Earthquake> list){
        if (instance != null){
            SQLiteDatabase database = instance.getWritableDatabase();
            database.beginTransaction();
            database.delete("earthquake", null, null);
            for (int i = 0; i < list.size(); i++){
                ContentValues values = createContentValues(list.get(i));
                // If a row breaks a constraint such as a repeated key, the later row replaces the
                // earlier one instead of the insert failing.
                database.insertWithOnConflict("earthquake", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Free-text search, newest first by time_mills. An empty query gives the pattern '%%', which
     * matches every non-null value, so "" returns the latest limit rows.
     */
    public static ArrayList<Earthquake> getEarthquakesByFilter(String query, int limit, String dateFormat){
        ArrayList<Earthquake> list = new ArrayList<>();
        // Tries both decimal separators. The query "4,5" yields "4.5" and "4,5", so a magnitude
        // typed with a comma still matches a stored 4.5.
        String dot = query.replace(",", ".");
        String comma = query.replace(".", ",");
        String queryString = "SELECT * FROM earthquake WHERE place LIKE ? OR place LIKE ? OR magnitude LIKE ? " +
                "OR magnitude LIKE ? OR time LIKE ? OR time LIKE ? OR ipo LIKE ? OR ipo LIKE ? ORDER BY time_mills DESC LIMIT '" + limit + "'";
        // Eight arguments in the order of the eight placeholders: the dot form, then the comma
        // form, for each of the four columns.
        String[] sArgs = new String[]{"%" + dot + "%", "%" + comma + "%", "%" + dot + "%", "%" + comma + "%",
                "%" + dot + "%", "%" + comma + "%", "%" + dot + "%", "%" + comma + "%"};
        Cursor cursor = queryExecutor(queryString, sArgs);
        // A null cursor means there is no helper; with no matching rows nothing is parsed and the
        // list stays empty.
        if (cursor != null && cursor.getCount() != 0){
            // The pattern comes from the caller and has to match how time strings were stored. If
            // every parse fails, every row gets the time of this call.
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            // Rows whose time cannot be parsed keep the previously parsed date
            Date date = new Date();
            while (cursor.moveToNext()){
                try {
                    date = format.parse(cursor.getString(cursor.getColumnIndex("time")));
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Columns are read by name, so the table's column order does not matter. The
                // parsed date's epoch millis go in as the last argument.
                list.add(new Earthquake(
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getDouble(cursor.getColumnIndex("magnitude")),
                        cursor.getDouble(cursor.getColumnIndex("ipo")),
                        cursor.getDouble(cursor.getColumnIndex("latitude")),
                        cursor.getDouble(cursor.getColumnIndex("longitude")),
                        cursor.getString(cursor.getColumnIndex("place")),
                        cursor.getString(cursor.getColumnIndex("time")),
                        cursor.getString(cursor.getColumnIndex("updated")),
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("statsdate")),
                        cursor.getString(cursor.getColumnIndex("statstime")),
                        cursor.getString(cursor.getColumnIndex("provider")),
                        dateFormat,
                        date.getTime()));
            }
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Builds an hourly histogram of detections: each group is one time value, and number counts
     * its rows. For example, three detections at hour 14 give entries[14] = (14, 3) and add 3 to
     * count. Hours with no rows become zero entries.
     */
    public static Options getMonitoringEntries(){
        Options options = new Options();
        options.count = 0;
        Entry[] entries = new Entry[24];
        Cursor cursor = queryExecutor("SELECT *, COUNT(time) AS " +
                "number FROM earthquake_monitor " +
                "GROUP BY time", null);
        if (cursor != null && cursor.getCount() != 0){
            while (cursor.moveToNext()){
                int time = Integer.valueOf(cursor.getString(cursor.getColumnIndex("time")));
                int intensity = Integer.valueOf(cursor.getString(cursor.getColumnIndex("number")));
                entries[time] = new Entry(time, intensity);
                options.count += intensity;
            }
        }
        if (cursor != null) cursor.close();
        options.entries = getEntriesFromEntry(entries);
        return options;
    }

    /**
     * range is compared to statsdate as text with >=, so stored dates must sort as strings in date
     * order, which yyyy-MM-dd does. With no matching rows MAX yields NULL, which reads as 0; with
     * no helper the result is also 0.
     */
    public static double getMaxMagnitudeForDayOrWeek(String range){
        double max = 0;
        Cursor cursor = queryExecutor("SELECT MAX(magnitude) FROM earthquake"
                + " WHERE statsdate >= ?", new String[]{range});
        if (cursor != null && cursor.moveToNext()){
            max = cursor.getDouble(0);
            cursor.close();
        }
        return max;
    }

    /**
     * Counts earthquakes per hour for one day. statstime is parsed as an integer hour and used as
     * an index from 0 to 23, and count totals all hours. Without a helper a fresh Options is
     * returned with neither entries nor count filled.
     */
    public static Options getDayEarthquakes(String date){
        Options options = new Options();
        if (instance != null){
            Entry[] entries = new Entry[24];
            options.count = 0;
            Cursor cursor = queryExecutor("SELECT *, COUNT(statstime) AS " +
                            "number FROM earthquake " +
                            "WHERE statsdate = ? " +
                            "GROUP BY statstime " +
                            "ORDER BY statstime ASC", new String[]{date});
            if (cursor != null){
                while (cursor.moveToNext()){
                    int time = Integer.valueOf(cursor.getString(cursor.getColumnIndex("statstime")));
                    int earthquakes = Integer.valueOf(cursor.getString(cursor.getColumnIndex("number")));
                    entries[time] = new Entry(time, earthquakes);
                    options.count += earthquakes;
                }
                cursor.close();
            }
            options.entries = getEntriesFromEntry(entries);
        }
        return options;
    }

    /**
     * Counts earthquakes per day for dates strictly after date, in ascending order. Slots are
     * filled in sequence, not by weekday, so a day with no rows leaves no gap. Rows for days A and
     * C give slot 0 = A and slot 1 = C, and slots 2 to 6 are zero. At most seven distinct dates
     * may match, since pos indexes a 7-slot array.
     */
    public static Options getWeekEarthquakes(String date){
        Options options = new Options();
        if (instance != null){
            options.count = 0;
            Entry[] entries = new Entry[7];
            Cursor cursor = instance.getWritableDatabase().rawQuery("SELECT *, COUNT(statsdate) " +
                    "AS number FROM earthquake WHERE statsdate > ? GROUP BY statsdate " +
                    "ORDER BY statsdate ASC", new String[]{date});
            if (cursor.getCount() != 0){
                int pos = 0;
                while (cursor.moveToNext()) {
                    int intensity = cursor.getInt(cursor.getColumnIndex("number"));
                    entries[pos] = new Entry(pos, intensity);
                    options.count += intensity;
                    pos ++;
                }
            }
            cursor.close();
            options.entries = getEntriesFromEntry(entries);
        }
        return options;
    }

    /**
     * Same hourly layout as getDayEarthquakes, but holds the hourly average of ipo when magnitude
     * is false and of magnitude otherwise. The column comes from two fixed literals, so no caller
     * text enters the SQL.
     */
    public static Options getAverageDay(String date, boolean magnitude){
        Options options;
        Entry[] entries = new Entry[24];
        Cursor cursor = queryExecutor("SELECT *, AVG(" + (!magnitude ? "ipo" : "magnitude") + ") " + "AS number FROM earthquake "
                + "WHERE statsdate = ? " +  "GROUP BY statstime "
                + "ORDER BY statstime ASC", new String[]{date});
        if (cursor != null && cursor.getCount() != 0){
            while (cursor.moveToNext()){
                int time = Integer.valueOf(cursor.getString(cursor.getColumnIndex("statstime")));
                float value = cursor.getFloat(cursor.getColumnIndex("number"));
                entries[time] = new Entry(time, value);
            }
        }
        if (cursor != null) cursor.close();
        options = new Options(getEntriesFromEntry(entries));
        return options;
    }

    /**
     * Per-day averages for dates after date, packed in sequence like getWeekEarthquakes, so days
     * without rows shift later days to lower slots.
     */
    public static Options getAverageWeek(String date, boolean magnitude){
        Options options;
        Entry[] entries = new Entry[7];
        Cursor cursor = queryExecutor("SELECT *, AVG(" + (!magnitude ? "ipo" : "magnitude") + ") AS number FROM "
                + "earthquake WHERE statsdate > ? GROUP BY statsdate "
                + "ORDER BY statsdate ASC", new String[]{date});
        if (cursor != null && cursor.getCount() != 0){
            int index = 0;
            while (cursor.moveToNext()){
                float value = cursor.getFloat(cursor.getColumnIndex("number"));
                entries[index] = new Entry(index, value);
                index ++;
            }
        }
        if (cursor != null) cursor.close();
        options = new Options(getEntriesFromEntry(entries));
        return options;
    }

    /**
     * Replaces all saved alert places with the list in one transaction; an empty list clears them.
     */
    public static void createAlerts(ArrayList<Place> list){
        if (instance != null){
            SQLiteDatabase database = instance.getWritableDatabase();
            database.beginTransaction();
            database.delete("alerts", null, null);
            for (int i = 0; i < list.size(); i++){
                ContentValues values = createContentValues(list.get(i));
                database.insert("alerts", null, values);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Loads every saved alert. A row that throws while being read is logged and skipped, so the
     * remaining rows still load.
     */
    public static ArrayList<Place> getAlerts(){
        ArrayList<Place> list = new ArrayList<>();
        if (instance != null){
            SQLiteDatabase database = instance.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM alerts", null);
            while (cursor != null && cursor.moveToNext()){
                try {
                    Place place = new Place(
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getDouble(cursor.getColumnIndex("latitude")),
                            cursor.getDouble(cursor.getColumnIndex("longitude")),
                            cursor.getDouble(cursor.getColumnIndex("distance")),
                            cursor.getDouble(cursor.getColumnIndex("magnitude")),
                            cursor.getInt(cursor.getColumnIndex("enabled")) == 1
                    );
                    list.add(place);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Same mapping as getAlerts, limited to rows whose enabled flag is stored as 1.
     */
    public static ArrayList<Place> getEnabledAlerts(){
        ArrayList<Place> list = new ArrayList<>();
        if (instance != null){
            SQLiteDatabase database = instance.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM alerts WHERE enabled = 1", null);
            while (cursor != null && cursor.moveToNext()){
                try {
                    Place place = new Place(
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getDouble(cursor.getColumnIndex("latitude")),
                            cursor.getDouble(cursor.getColumnIndex("longitude")),
                            cursor.getDouble(cursor.getColumnIndex("distance")),
                            cursor.getDouble(cursor.getColumnIndex("magnitude")),
                            cursor.getInt(cursor.getColumnIndex("enabled")) == 1
                    );
                    list.add(place);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return list;
    }

    // Fills missing slots with zero-valued entries
    private static ArrayList<Entry> getEntriesFromEntry(Entry[] entries){
        // The zero entries are also written back into the array. The list always has
        // entries.length items, and for every caller here position i holds an entry whose x is i.
        ArrayList<Entry> list = new ArrayList<>();
        for (int i = 0; i < entries.length; i++){
            if (entries[i] == null) entries[i] = new Entry(i, 0);
            list.add(entries[i]);
        }
        return list;
    }
}
