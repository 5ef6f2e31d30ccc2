/*
 * Static data-access layer for the app's SQLite store, with three areas: earthquake monitoring
 * detections, cached earthquakes and user alert filters. getInstance must run first, because every
 * other method uses the shared helper it creates, and most of them dereference it without a null
 * check. Writes either append rows (monitoring) or empty a table and refill it from a list
 * (earthquakes, alerts). Reads build Earthquake or Filter lists, or chart-ready Options. In those
 * Options, counts or averages go into fixed-length Entry series of 24 hourly or 7 daily slots, and
 * getEntriesFromEntry pads any empty slot with a zero point.
 */
package com.talvetor.xhafe.earthquakepro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.talvetor.xhafe.earthquakepro.objects.Earthquake;
import com.talvetor.xhafe.earthquakepro.objects.Filter;
import com.talvetor.xhafe.earthquakepro.objects.Options;
import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseAdapter {

    /**
     * Shared helper for every method below; it stays null until getInstance is first called.
     */
    private static DatabaseHelper instance;

    /**
     * Creates the helper lazily on the first call, and synchronized so that concurrent first calls
     * still produce only one helper; later calls ignore their context and return the existing one.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Returns null instead of throwing when getInstance has not run yet, which is why the read
     * methods that use it check for a null cursor.
     */
    @Nullable
    private static Cursor queryExecutor(String query, String[] where) {
        if (instance != null) {
            return instance.getWritableDatabase().rawQuery(query, where);
        } else return null;
    }

    /**
     * Row for one monitoring detection: only the time slot is meaningful, intensity is always
     * written as 0 and no id is set.
     */
    private static ContentValues createContentValues(float time) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_TIME, time);
        values.put(DatabaseHelper.KEY_INTENSITY, 0);
        return values;
    }

    /**
     * Maps every persisted Earthquake field to its column; the display time string goes to
     * KEY_TIME, while the numeric timestamp goes separately to KEY_TIME_MILLS.
     */
    private static ContentValues createContentValues(Earthquake earthquake) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_ID, earthquake.id);
        values.put(DatabaseHelper.KEY_L_MAGNITUDE, earthquake.mag);
        values.put(DatabaseHelper.KEY_IPOCENTER, earthquake.ipo);
        values.put(DatabaseHelper.KEY_LATITUDE, earthquake.lat);
        values.put(DatabaseHelper.KEY_LONGITUDE, earthquake.lon);
        values.put(DatabaseHelper.KEY_PLACE, earthquake.place);
        values.put(DatabaseHelper.KEY_TIME, earthquake.timeString);
        values.put(DatabaseHelper.KEY_UPDATE, earthquake.updateTime);
        values.put(DatabaseHelper.KEY_DMIN, earthquake.dmin);
        values.put(DatabaseHelper.KEY_DETAIL, earthquake.detailURL);
        values.put(DatabaseHelper.KEY_STATS_DATE, earthquake.statsDate);
        values.put(DatabaseHelper.KEY_STATS_TIME, earthquake.statsTime);
        values.put(DatabaseHelper.KEY_PROVIDER, earthquake.provider);
        values.put(DatabaseHelper.KEY_TIME_MILLS, earthquake.timeMills);
        return values;
    }

    /**
     * Maps a Filter to an alerts row; getAlerts later reads the two flag columns back as integers
     * and treats only 1 as true.
     */
    private static ContentValues createContentValues(Filter filter) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_NAME, filter.name);
        values.put(DatabaseHelper.KEY_LATITUDE, filter.latitude);
        values.put(DatabaseHelper.KEY_LONGITUDE, filter.longitude);
        values.put(DatabaseHelper.KEY_DISTANCE, filter.distance);
        values.put(DatabaseHelper.KEY_L_MAGNITUDE, filter.magnitude);
        values.put(DatabaseHelper.KEY_UPDATES, filter.updates);
        values.put(DatabaseHelper.KEY_ENABLED, filter.enabled);
        return values;
    }

    /*
    ================================================================================================
    ================================================================================================
    ================================================================================================
    Earthquake Monitoring Methods
    ================================================================================================
    ================================================================================================
    ================================================================================================
    */

    public static void createMonitoringDetection(float timeEntry) {
        // Each detection is its own row, so getMonitoringEntries can obtain a per-slot total by
        // counting rows that share a time value.
        ContentValues values = createContentValues(timeEntry);
        instance.getWritableDatabase().insert(DatabaseHelper.TABLE_MONITOR, null, values);
    }

    public static boolean deleteAllMonitoringDetections() {
        // Returns true only when at least one row was removed, so an already empty table yields
        // false.
        return instance.getWritableDatabase().delete(DatabaseHelper.TABLE_MONITOR, null, null) > 0;
    }

    /*
    ================================================================================================
    ================================================================================================
    ================================================================================================
    Earthquake Database Methods
    ================================================================================================
    ================================================================================================
    ================================================================================================
    */

    public static void createEarthquakes(ArrayList<Earthquake> earthquakes) {
        // Clearing first makes the table hold exactly the given list afterwards; replace then
        // resolves repeated ids, e.g. ids a, b, a leave two rows, and row a carries the values of
        // the later item.
        instance.getWritableDatabase().delete(DatabaseHelper.TABLE_EARTHQUAKE, null, null);
        for (int i = 0; i < earthquakes.size(); i++) {
            ContentValues values = createContentValues(earthquakes.get(i));
            instance.getWritableDatabase().replace(DatabaseHelper.TABLE_EARTHQUAKE, null, values);
        }
    }

    /**
     * Free-text search over place, magnitude, time and depth, returning at most limit rows sorted
     * by the raw order clause; magnitudes are also formatted with decimalFormat for display.
     */
    public static ArrayList<Earthquake> getEarthquakesByFilter(String filter, String order, int limit, DecimalFormat decimalFormat, String locale) {
        ArrayList<Earthquake> earthquakes = new ArrayList<>();
        // Both decimal separators are tried so that locale-formatted input still matches, e.g.
        // filter "4,5" yields "4.5" and "4,5", and each of the four columns is tested against both
        // patterns.
        String likeCommaFilter = filter.replace(",", ".");
        String likeDotFilter = filter.replace(".", ",");

        // Only the filter values are bound as arguments; order is spliced into the SQL as is, so
        // callers must pass a valid ORDER BY fragment such as a column name plus
        // DatabaseHelper.KEY_DESC.
        Cursor cursor = queryExecutor("SELECT * FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " " +
                "WHERE " + DatabaseHelper.KEY_PLACE + " LIKE ? OR " + DatabaseHelper.KEY_PLACE + " LIKE ? OR " +
                DatabaseHelper.KEY_L_MAGNITUDE + " LIKE ? OR " + DatabaseHelper.KEY_L_MAGNITUDE + " LIKE ? OR " +
                DatabaseHelper.KEY_TIME + " LIKE ? OR " + DatabaseHelper.KEY_TIME + " LIKE ? OR " +
                DatabaseHelper.KEY_IPOCENTER + " LIKE ? OR " + DatabaseHelper.KEY_IPOCENTER + " LIKE ? ORDER BY "
                + order + " LIMIT " + "'" + limit + "'",
                new String[]{
                        "%" + likeCommaFilter + "%", "%" + likeDotFilter + "%",
                        "%" + likeCommaFilter + "%", "%" + likeDotFilter + "%",
                        "%" + likeCommaFilter + "%", "%" + likeDotFilter + "%",
                        "%" + likeCommaFilter + "%", "%" + likeDotFilter + "%"});
        // With no helper or no matching rows the method returns an empty list, and the cursor is
        // still closed when it exists.
        if (cursor != null && cursor.getCount() != 0) {
            // The locale argument is used as the SimpleDateFormat pattern that parses the stored
            // time strings into timestamps.
            SimpleDateFormat dateFormat = new SimpleDateFormat(locale);
            // Kept across rows: an unparsable time reuses the previous row's date
            Date timeMills = new Date();
            while (cursor.moveToNext()) {
                // A parse failure is only logged, so the row is still built, using the timestamp
                // left in timeMills.
                try {
                    timeMills = dateFormat.parse(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_TIME)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Magnitude is read twice: once as the raw double and once as a string formatted
                // for display.
                Earthquake earthquake = new Earthquake(
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_ID)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_L_MAGNITUDE)),
                        decimalFormat.format(cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_L_MAGNITUDE))),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_IPOCENTER)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LONGITUDE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_PLACE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_TIME)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_UPDATE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_DMIN)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_DETAIL)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_STATS_DATE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_STATS_TIME)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_PROVIDER)),
                        locale,
                        timeMills.getTime());
                earthquakes.add(earthquake);
            }
            cursor.close();
        } else if (cursor != null) cursor.close();
        return earthquakes;
    }

    /**
     * Counts monitoring rows per time value to give 24 slots plus a total; each stored time must
     * parse as an integer from 0 to 23, or the parse or array index throws. Example: times 3, 3, 7
     * give slot 3 = 2, slot 7 = 1, count = 3, and every other slot is 0.
     */
    public static Options getMonitoringEntries() {
        Options options = new Options();
        options.count = 0;

        Entry[] entries = new Entry[24];
        Cursor cursor = queryExecutor("SELECT *, COUNT(" + DatabaseHelper.KEY_TIME + ") AS " + DatabaseHelper.KEY_NUMBER + " FROM " + DatabaseHelper.TABLE_MONITOR + " GROUP BY " + DatabaseHelper.KEY_TIME, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int position = Integer.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_TIME)));
                int count = Integer.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_NUMBER)));
                entries[position] = new Entry(position, count);
                options.count += count;
            }
            cursor.close();
        }
        options.entries = getEntriesFromEntry(entries);
        return options;
    }

    /**
     * Largest magnitude among earthquakes whose stats date is at or after the given date; it stays
     * 0.0 when the query returns no readable row.
     */
    public static double getMaxMagnitudeForDayOrWeek(String date) {
        double maximum = 0.0d;
        Cursor cursor2 = queryExecutor("SELECT " + "MAX(" + DatabaseHelper.KEY_L_MAGNITUDE + ") FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE " + DatabaseHelper.KEY_STATS_DATE + " >= ?", new String[]{String.valueOf(date)});
        if (cursor2 != null && cursor2.moveToNext()) {
            maximum = cursor2.getDouble(0);
            cursor2.close();
        }
        return maximum;
    }

    /**
     * Earthquakes per hour for one stats date: grouping by stats time puts each hour's row count
     * into its own hour slot (0 to 23), and the slots are summed into count.
     */
    public static Options getDayEarthquakes(String day) {
        Options dayEarthquakes = new Options();
        Entry[] entries = new Entry[24];
        dayEarthquakes.count = 0;
        Cursor cursor = queryExecutor("SELECT *, COUNT(" + DatabaseHelper.KEY_STATS_TIME + ") AS " + DatabaseHelper.KEY_NUMBER + " FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE " + DatabaseHelper.KEY_STATS_DATE + " = ?" + " GROUP BY " + DatabaseHelper.KEY_STATS_TIME + " ORDER BY " + DatabaseHelper.KEY_STATS_TIME + DatabaseHelper.KEY_ASC, new String[]{String.valueOf(day)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int position = Integer.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_STATS_TIME)));
                int count = Integer.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_NUMBER)));
                entries[position] = new Entry(position, count);
                dayEarthquakes.count += count;
            }
            cursor.close();
        }
        dayEarthquakes.entries = getEntriesFromEntry(entries);
        return dayEarthquakes;
    }

    /**
     * Counts per stats date after the given date, for a 7-slot chart. Slots are filled in
     * ascending date order rather than by date value, so a date with no earthquakes leaves no gap
     * and the unused trailing slots become 0; more than seven dates would overflow the array.
     */
    public static Options getWeekEarthquakes(String date) {
        Options options = new Options();
        options.count = 0;

        int row = 0;
        Entry[] entries = new Entry[7];
        // Unlike its neighbours this uses the helper directly, so getInstance must already have
        // been called.
        Cursor cursor = instance.getWritableDatabase().rawQuery("SELECT *, COUNT(" + DatabaseHelper.KEY_STATS_DATE + ") AS " + DatabaseHelper.KEY_NUMBER + " FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE " + DatabaseHelper.KEY_STATS_DATE + " > ?" + " GROUP BY " + DatabaseHelper.KEY_STATS_DATE + " ORDER BY " + DatabaseHelper.KEY_STATS_DATE + DatabaseHelper.KEY_ASC, new String[]{String.valueOf(date)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int count = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_NUMBER));
                entries[row] = new Entry(row, count);
                options.count += count;
                row++;
            }
            cursor.close();
        }
        options.entries = getEntriesFromEntry(entries);
        return options;
    }

    /**
     * Hourly averages for one stats date, of magnitude when the flag is true and of depth
     * otherwise; the Options built here carries only entries, with no count set.
     */
    public static Options getAverageDay(String day, boolean magnitudeOrIpocenter) {
        Entry[] entries = new Entry[24];
        Cursor cursor = queryExecutor("SELECT *, AVG(" + (magnitudeOrIpocenter ? DatabaseHelper.KEY_L_MAGNITUDE : DatabaseHelper.KEY_IPOCENTER) + ") AS " + DatabaseHelper.KEY_NUMBER + " FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE " + DatabaseHelper.KEY_STATS_DATE + " = ?" + " GROUP BY " + DatabaseHelper.KEY_STATS_TIME + " ORDER BY " + DatabaseHelper.KEY_STATS_TIME + DatabaseHelper.KEY_ASC, new String[]{String.valueOf(day)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int position = Integer.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_STATS_TIME)));
                float count = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.KEY_NUMBER));
                entries[position] = new Entry(position, count);
            }
            cursor.close();
        }
        return new Options(getEntriesFromEntry(entries));
    }

    /**
     * Daily averages after the given date, of magnitude or depth depending on the flag, placed
     * into 7 slots in ascending date order like getWeekEarthquakes.
     */
    public static Options getAverageWeek(String date, boolean magnitudeOrIpocenter) {
        Entry[] entries = new Entry[7];
        Cursor cursor = queryExecutor("SELECT *, AVG(" + (magnitudeOrIpocenter ? DatabaseHelper.KEY_L_MAGNITUDE : DatabaseHelper.KEY_IPOCENTER) + ") AS " + DatabaseHelper.KEY_NUMBER + " FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE " + DatabaseHelper.KEY_STATS_DATE + " > ?" + " GROUP BY " + DatabaseHelper.KEY_STATS_DATE + " ORDER BY " + DatabaseHelper.KEY_STATS_DATE + DatabaseHelper.KEY_ASC, new String[]{String.valueOf(date)});
        if (cursor != null) {
            int row = 0;
            while (cursor.moveToNext()) {
                float count = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.KEY_NUMBER));
                entries[row] = new Entry(row, count);
                row++;
            }
            cursor.close();
        }
        return new Options(getEntriesFromEntry(entries));
    }

    /*
    ================================================================================================
    ================================================================================================
    ================================================================================================
    Alerts Database Methods
    ================================================================================================
    ================================================================================================
    ================================================================================================
    */

    public static void createAlerts(ArrayList<Filter> filters) {
        // Replaces all stored alerts with the given list, so passing an empty list removes every
        // alert.
        instance.getWritableDatabase().delete(DatabaseHelper.TABLE_ALERTS, null, null);
        for (int i = 0; i < filters.size(); i++) {
            ContentValues values = createContentValues(filters.get(i));
            instance.getWritableDatabase().insert(DatabaseHelper.TABLE_ALERTS, null, values);
        }
    }

    /**
     * Loads every alert; a row whose Filter construction throws is logged and skipped rather than
     * ending the whole read.
     */
    public static ArrayList<Filter> getAlerts() {
        Cursor cursor = instance.getWritableDatabase().rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_ALERTS, null);
        ArrayList<Filter> filters = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            try {
                Filter filter = new Filter(
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_NAME)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LONGITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_DISTANCE)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_L_MAGNITUDE)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_UPDATES)) == 1,
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_ENABLED)) == 1);
                filters.add(filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return filters;
    }

    /**
     * Same mapping as getAlerts, but SQL filters the rows to enabled = 1, so every returned Filter
     * has enabled set to true.
     */
    public static ArrayList<Filter> getEnabledAlerts() {
        Cursor cursor = instance.getWritableDatabase().rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_ALERTS + " WHERE " + DatabaseHelper.KEY_ENABLED + " = 1", null);
        ArrayList<Filter> filters = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            try {
                Filter filter = new Filter(
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_NAME)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LATITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LONGITUDE)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_DISTANCE)),
                        cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_L_MAGNITUDE)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_UPDATES)) == 1,
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_ENABLED)) == 1);
                filters.add(filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return filters;
    }

    /*
    ================================================================================================
    ================================================================================================
    ================================================================================================
    Methods common for all Database
    ================================================================================================
    ================================================================================================
    ================================================================================================
    */

    private static ArrayList<Entry> getEntriesFromEntry(Entry[] dayEntries) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < dayEntries.length; i++) {
            if (dayEntries[i] == null) dayEntries[i] = new Entry(i, 0);
            entries.add(dayEntries[i]);
        }
        return entries;
    }
}
