package com.talvetor.xhafe.earthquakepro.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static access to a single shared DatabaseHelper. Every method except getInstance reads the
 * static instance, so getInstance must run first; methods that call getWritableDatabase directly
 * on it throw otherwise, while those going through queryExecutor return empty results.
 */
public class DatabaseAdapter {

    private static DatabaseHelper instance;

    //region Generic stuff

    /**
     * Gets the database.
     *
     * @param context the base Context
     * @return the database
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    /**
     * Helper method that executes a custom database query.
     *
     * @param query SQL raw query
     * @param args  arguments to be bound to the query
     * @return a Cursor over the rows returned by the query, or null if the database is not initialized
     */
    @Nullable
    private static Cursor queryExecutor(String query, String[] args) {
        // Returns null rather than throwing when getInstance has not run yet, and callers treat
        // that as no rows.
        if (instance == null) return null;

        SQLiteDatabase database = instance.getWritableDatabase();

        return database.rawQuery(query, args);
    }

    //endregion

    //region Content values

    /**
     * Builds a ContentValues object from the list of parameters.
     *
     * @return the ContentValues
     */
    private static ContentValues createContentValues(float time) {
        ContentValues values = new ContentValues();

        values.put("time", time);
        // Intensity is always stored as zero; only time varies.
        values.put("intensity", 0);

        return values;
    }

    /**
     * Builds a ContentValues object from the list of parameters.
     *
     * @return the ContentValues
     */
    private static ContentValues createContentValues(Earthquake earthquake) {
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

    /**
     * Builds a ContentValues object from the list of parameters.
     *
     * @return the ContentValues
     */
    private static ContentValues createContentValues(Place place) {
        ContentValues values = new ContentValues();

        values.put("name", place.name);
        values.put("latitude", place.latitude);
        values.put("longitude", place.longitude);
        values.put("distance", place.distance);
        values.put("magnitude", place.magnitude);
        values.put("updates", place.updates);
        values.put("enabled", place.enabled);

        return values;
    }

    //endregion

    //region Create and delete

    /**
     * Creates a monitoring detection for the specified time.
     *
     * @param time the time
     */
    public static void createMonitoringDetection(float time) {
        ContentValues values = createContentValues(time);

        instance.getWritableDatabase().insert("earthquake_monitor", null, values);
    }

    public static boolean deleteAllMonitoringDetections() {
        int deleted = instance.getWritableDatabase().delete("earthquake_monitor", null, null);

        // delete with a null where clause removes every row and returns how many; true only if at
        // least one existed.
        return deleted > 0;
    }

    /**
     * Replaces all stored earthquakes with the given ones.
     *
     * @param list the array list to be inserted
     */
    public static void createEarthquakes(ArrayList<Earthquake> list) {
        // Old rows are cleared first so the table mirrors list exactly. There is no transaction,
        // so each statement commits alone and an exception mid-loop leaves only part of list
        // stored.
        instance.getWritableDatabase().delete("earthquake", null, null);

        for (int i = 0; i < list.size(); i++) {
            ContentValues values = createContentValues(list.get(i));

            // replace inserts, or overwrites a row that conflicts on a unique constraint instead
            // of failing.
            instance.getWritableDatabase().replace("earthquake", null, values);
        }
    }

    //endregion

    //region Alerts

    public static void createAlerts(ArrayList<Place> list) {
        // Clears then reinserts, so the stored alerts always equal list; an empty list removes
        // them all.
        instance.getWritableDatabase().delete("alerts", null, null);

        for (int i = 0; i < list.size(); i++) {
            ContentValues values = createContentValues(list.get(i));

            // insert reports failure by returning -1, which is not checked here.
            instance.getWritableDatabase().insert("alerts", null, values);
        }
    }

    public static ArrayList<Place> getAlerts() {
        Cursor alerts = instance.getWritableDatabase().rawQuery("SELECT * FROM alerts", null);
        ArrayList<Place> places = new ArrayList<>();

        while (alerts != null && alerts.moveToNext()) {
            try {
                String name = alerts.getString(alerts.getColumnIndex("name"));
                double latitude = alerts.getDouble(alerts.getColumnIndex("latitude"));
                double longitude = alerts.getDouble(alerts.getColumnIndex("longitude"));
                double distance = alerts.getDouble(alerts.getColumnIndex("distance"));
                double magnitude = alerts.getDouble(alerts.getColumnIndex("magnitude"));
                // Booleans put into ContentValues are stored as 1 or 0, so 1 reads back as true.
                boolean updates = alerts.getInt(alerts.getColumnIndex("updates")) == 1;
                boolean enabled = alerts.getInt(alerts.getColumnIndex("enabled")) == 1;

                places.add(new Place(name, latitude, longitude, distance, magnitude, updates, enabled));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        if (alerts != null) alerts.close();

        return places;
    }

    public static ArrayList<Place> getEnabledAlerts() {
        Cursor alerts = instance.getWritableDatabase().rawQuery("SELECT * FROM alerts WHERE enabled = 1", null);
        ArrayList<Place> places = new ArrayList<>();

        while (alerts != null && alerts.moveToNext()) {
            try {
                String name = alerts.getString(alerts.getColumnIndex("name"));
                double latitude = alerts.getDouble(alerts.getColumnIndex("latitude"));
                double longitude = alerts.getDouble(alerts.getColumnIndex("longitude"));
                double distance = alerts.getDouble(alerts.getColumnIndex("distance"));
                double magnitude = alerts.getDouble(alerts.getColumnIndex("magnitude"));
                boolean updates = alerts.getInt(alerts.getColumnIndex("updates")) == 1;
                boolean enabled = alerts.getInt(alerts.getColumnIndex("enabled")) == 1;

                places.add(new Place(name, latitude, longitude, distance, magnitude, updates, enabled));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        if (alerts != null) alerts.close();

        return places;
    }

    //endregion

    //region Read

    /**
     * Gets all earthquakes from the database based on a filter.
     *
     * @param filter     the filter text to search in database
     * @param limit      the maximal number of earthquakes to be returned
     * @param dateFormat the date format of a returned earthquake
     * @return the ArrayList
     */
    public static ArrayList<Earthquake> getEarthquakesByFilter(String filter, int limit, String dateFormat) {
        ArrayList<Earthquake> list = new ArrayList<>();
        String firstFilter = filter.replace(",", ".");
        String secondFilter = filter.replace(".", ",");
        String query = "SELECT * FROM earthquake WHERE place LIKE ? OR place LIKE ? OR magnitude LIKE ? OR magnitude LIKE ? OR time LIKE ? OR time LIKE ? OR ipo LIKE ? OR ipo LIKE ? ORDER BY time_mills DESC LIMIT '" + limit + "'";
        // Both comma and dot spellings are searched so a decimal typed either way matches, e.g.
        // filter "4,5" binds "%4.5%" and "%4,5%" to every column.
        String[] params = new String[]{"%" + firstFilter + "%", "%" + secondFilter + "%", "%" + firstFilter + "%", "%" + secondFilter + "%", "%" + firstFilter + "%", "%" + secondFilter + "%",
                "%" + firstFilter + "%", "%" + secondFilter + "%"};

        Cursor results = queryExecutor(query, params);

        if (results == null || results.getCount() == 0) {
            if (results != null) results.close();
            return list;
        }

        // Built once per call and reused for every row; the same pattern is handed to each
        // Earthquake.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        Date time = new Date();

        while (results.moveToNext()) {
            try {
                // If a row's time does not parse with dateFormat, that row keeps the previous
                // row's parsed time, or the current time for the first row.
                time = simpleDateFormat.parse(results.getString(results.getColumnIndex("time")));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            list.add(new Earthquake(results.getString(results.getColumnIndex("id")), results.getDouble(results.getColumnIndex("magnitude")),
                    results.getDouble(results.getColumnIndex("ipo")), results.getDouble(results.getColumnIndex("latitude")),
                    results.getDouble(results.getColumnIndex("longitude")), results.getString(results.getColumnIndex("place")),
                    results.getString(results.getColumnIndex("time")), results.getString(results.getColumnIndex("updated")),
                    results.getString(results.getColumnIndex("url")), results.getString(results.getColumnIndex("statsdate")),
                    results.getString(results.getColumnIndex("statstime")), results.getString(results.getColumnIndex("provider")), dateFormat,
                    time.getTime()));
        }

        if (results != null) results.close();

        return list;
    }

    /**
     * Gets the monitoring entries.
     *
     * @return the entries
     */
    public static Options getMonitoringEntries() {
        Options options = new Options();
        options.count = 0;

        Entry[] entries = new Entry[24];
        // Every detection is its own row, so counting rows per time gives the detections per hour.
        Cursor c = queryExecutor("SELECT *, COUNT(time) AS number FROM earthquake_monitor GROUP BY time", null);

        if (c == null || c.getCount() == 0) {
            if (c != null) c.close();
            options.entries = getEntriesFromEntry(entries);

            return options;
        }

        while (c.moveToNext()) {
            int time = Integer.valueOf(c.getString(c.getColumnIndex("time")));
            int count = Integer.valueOf(c.getString(c.getColumnIndex("number")));

            // Each stored time must read as an integer from 0 to 23; anything else throws and
            // aborts the whole read.
            entries[time] = new Entry(time, count);
            // Running total over all hours, e.g. 3 at hour 2 plus 5 at hour 7 gives 8.
            options.count = options.count + count;
        }

        if (c != null) c.close();

        options.entries = getEntriesFromEntry(entries);

        return options;
    }

    /**
     * Gets maximum magnitude since the given date.
     *
     * @param date the earliest stats date included
     * @return maximum magnitude
     */
    public static double getMaxMagnitudeForDayOrWeek(String date) {
        double magnitude = 0;
        // MAX yields one row even when nothing matches. The comparison is on stored statsdate
        // values, so their format must sort in date order.
        Cursor cursor = queryExecutor("SELECT MAX(magnitude) FROM earthquake WHERE statsdate >= ?", new String[]{String.valueOf(date)});

        if (cursor != null && cursor.moveToNext()) {
            magnitude = cursor.getDouble(0);
        }

        if (cursor != null) cursor.close();

        return magnitude;
    }

    /**
     * Gets the day earthquakes.
     *
     * @param date the stats date of the day
     * @return the day entries
     */
    public static Options getDayEarthquakes(String date) {
        Options options = new Options();
        Entry[] entries = new Entry[24];
        int count;
        int time;

        options.count = 0;

        // Groups by hour, so number is the count of earthquakes in that hour; hours without rows
        // stay null and become zero entries.
        Cursor c = queryExecutor("SELECT *, COUNT(statstime) AS number FROM earthquake WHERE statsdate = ? GROUP BY statstime ORDER BY statstime ASC", new String[]{String.valueOf(date)});

        if (c == null) {
            options.entries = getEntriesFromEntry(entries);

            return options;
        }

        while (c.moveToNext()) {
            // statstime must read as an integer hour from 0 to 23, since it indexes the 24-slot
            // array directly.
            time = Integer.valueOf(c.getString(c.getColumnIndex("statstime")));
            count = Integer.valueOf(c.getString(c.getColumnIndex("number")));

            entries[time] = new Entry(time, count);
            options.count = options.count + count;
        }

        if (c != null) c.close();

        options.entries = getEntriesFromEntry(entries);

        return options;
    }

    /**
     * Gets the week earthquakes.
     *
     * @param date the stats date after which earthquakes are counted
     * @return the week entries
     */
    public static Options getWeekEarthquakes(String date) {
        Options options = new Options();
        options.count = 0;

        Entry[] entries = new Entry[7];
        // Strictly after date, unlike the day and max queries which include it.
        Cursor c = instance.getWritableDatabase().rawQuery("SELECT *, COUNT(statsdate) AS number FROM earthquake WHERE statsdate > ? GROUP BY statsdate ORDER BY statsdate ASC", new String[]{String.valueOf(date)});

        if (c.getCount() == 0) {
            c.close();
            options.entries = getEntriesFromEntry(entries);

            return options;
        }

        int pos = 0;

        while (c.moveToNext()) {
            int count = c.getInt(c.getColumnIndex("number"));

            // The slot is the date's rank among dates that have rows, not its day offset from
            // date; a day without earthquakes leaves no gap. More than seven distinct dates after
            // date would overflow the array.
            entries[pos] = new Entry(pos, count);
            options.count = options.count + count;
            ++pos;
        }

        c.close();

        options.entries = getEntriesFromEntry(entries);

        return options;
    }

    /**
     * Gets the average magnitudes or ipos per hour for one day.
     *
     * @param date         the stats date of the day
     * @param isMagnitudes true if magnitudes, false for ipos
     * @return the entries
     */
    public static Options getAverageDay(String date, boolean isMagnitudes) {
        Entry[] entries = new Entry[24];
        // Only these two fixed column names reach the SQL text; the date is always bound.
        String field = !isMagnitudes ? "ipo" : "magnitude";

        Cursor c = queryExecutor("SELECT *, AVG(" + field + ") AS number FROM earthquake WHERE statsdate = ? GROUP BY statstime ORDER BY statstime ASC", new String[]{String.valueOf(date)});

        if (c == null || c.getCount() == 0) {
            if (c != null) c.close();
            return new Options(getEntriesFromEntry(entries));
        }

        while (c.moveToNext()) {
            int time = Integer.valueOf(c.getString(c.getColumnIndex("statstime")));
            // AVG over the hour's rows, e.g. magnitudes 2.0 and 3.0 give 2.5.
            float count = c.getFloat(c.getColumnIndex("number"));

            entries[time] = new Entry(time, count);
        }

        if (c != null) c.close();

        return new Options(getEntriesFromEntry(entries));
    }

    /**
     * Gets the average magnitudes or ipos per day for the week.
     *
     * @param date         the stats date after which earthquakes are averaged
     * @param isMagnitudes true if magnitudes, false for ipos
     * @return the entries
     */
    public static Options getAverageWeek(String date, boolean isMagnitudes) {
        Entry[] entries = new Entry[7];
        String field = !isMagnitudes ? "ipo" : "magnitude";

        Cursor c = queryExecutor("SELECT *, AVG(" + field + ") AS number FROM earthquake WHERE statsdate > ? GROUP BY statsdate ORDER BY statsdate ASC", new String[]{String.valueOf(date)});

        if (c == null || c.getCount() == 0) {
            if (c != null) c.close();
            return new Options(getEntriesFromEntry(entries));
        }

        int pos = 0;

        while (c.moveToNext()) {
            float count = c.getFloat(c.getColumnIndex("number"));

            entries[pos] = new Entry(pos, count);
            ++pos;
        }

        if (c != null) c.close();

        return new Options(getEntriesFromEntry(entries));
    }

    //endregion

    //region Helpers

    /**
     * Creates an ArrayList from an Entry array, filling empty slots with zero entries.
     *
     * @param array the array of entries
     * @return the ArrayList
     */
    private static ArrayList<Entry> getEntriesFromEntry(Entry[] array) {
        // Fills null slots in the passed array itself so the result has one entry per x from 0 to
        // length - 1, e.g. [null, (1, 4)] becomes [(0, 0), (1, 4)].
        ArrayList<Entry> list = new ArrayList<>();

        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                array[i] = new Entry(i, 0);
            }

            list.add(array[i]);
        }

        return list;
    }

    //endregion
}
