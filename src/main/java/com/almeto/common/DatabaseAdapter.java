/*
 * Static data-access layer over one shared DatabaseHelper, which getInstance must create before
 * any other call does real work. Until then, each other method does nothing and returns an empty
 * list, false, 0 or a default Options. Writers either replace a whole table inside a transaction
 * (earthquakes, alerts) or append single rows (monitoring detections). Readers run raw SQL and map
 * each cursor row to Earthquake, Place or chart Entry objects. The chart readers fill fixed
 * arrays, 24 hourly slots or 7 daily slots, and pass them through getEntriesFromEntry, which fills
 * empty slots with zero entries so every chart gets a complete series wrapped in Options.
 */
package com.almeto.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almeto.common.models.Earthquake;
import com.almeto.common.models.Options;
import com.almeto.common.models.Place;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * DAO manager
 */
public class DatabaseAdapter {

    /**
     * Lazily created shared helper; every other method reads it to decide whether the database can
     * be reached.
     */
    private static DatabaseHelper instance;

    /**
     * Synchronized so that concurrent first calls build only one helper; once it exists, the
     * context passed by later callers is ignored.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }

    /**
     * Returns null when getInstance has not run yet, so every caller null-checks the cursor and is
     * responsible for closing it.
     */
    private static Cursor queryExecutor(String query, String[] args) {
        Cursor cursor = null;
        if (instance != null) {
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            cursor = sqLiteDatabase.rawQuery(query, args);
        }
        return cursor;
    }

    /**
     * The intensity column is always written as 0; getMonitoringEntries later groups rows by this
     * time value and uses it as a chart slot index.
     */
    private static ContentValues createContentValues(float time) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_TIME, time);
        values.put(DatabaseHelper.KEY_INTENSITY, 0);
        return values;
    }

    /**
     * Every earthquake field maps to a column named in DatabaseHelper; KEY_ID is the table's
     * primary key, which is what lets createEarthquakes replace rows on conflict.
     */
    private static ContentValues createContentValues(Earthquake earthquake) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_ID, earthquake.getId());
        values.put(DatabaseHelper.KEY_MAGNITUDE, earthquake.getMag());
        values.put(DatabaseHelper.KEY_IPOCENTER, earthquake.getIpo());
        values.put(DatabaseHelper.KEY_LATITUDE, earthquake.getLat());
        values.put(DatabaseHelper.KEY_LONGITUDE, earthquake.getLon());
        values.put(DatabaseHelper.KEY_PLACE, earthquake.getPlace());
        values.put(DatabaseHelper.KEY_TIME, earthquake.getTimeString());
        values.put(DatabaseHelper.KEY_UPDATE, earthquake.getUpdateTime());
        values.put(DatabaseHelper.KEY_DMIN, earthquake.getDMIN());
        values.put(DatabaseHelper.KEY_DETAIL, earthquake.getDetailURL());
        values.put(DatabaseHelper.KEY_STATS_DATE, earthquake.getStatsDate());
        values.put(DatabaseHelper.KEY_STATS_TIME, earthquake.getStatsTime());
        values.put(DatabaseHelper.KEY_PROVIDER, earthquake.getProvider());
        values.put(DatabaseHelper.KEY_TIME_MILLS, earthquake.getTimeMills());
        return values;
    }

    /**
     * KEY_L_MAGNITUDE and KEY_MAGNITUDE name the same column, so the place's magnitude lands in
     * the alerts magnitude column; the enabled flag is read back as an int and treated as true
     * only when it equals 1.
     */
    private static ContentValues createContentValues(Place place) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_NAME, place.getName());
        values.put(DatabaseHelper.KEY_LATITUDE, place.getLatitude());
        values.put(DatabaseHelper.KEY_LONGITUDE, place.getLongitude());
        values.put(DatabaseHelper.KEY_DISTANCE, place.getDistance());
        values.put(DatabaseHelper.KEY_L_MAGNITUDE, place.getMagnitude());
        values.put(DatabaseHelper.KEY_ENABLED, place.isEnabled());
        return values;
    }

    /**
     * Appends one detection row; silently does nothing before getInstance.
     */
    public static void createMonitoringDetection(float time) {
        if (instance != null) {
            ContentValues values = createContentValues(time);
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            sqLiteDatabase.insert(DatabaseHelper.TABLE_MONITOR, null, values);
        }
    }

    /**
     * Returns true only if at least one row was removed, so an already empty table also yields
     * false.
     */
    public static boolean deleteAllMonitoringDetections() {
        boolean isDeleted = false;
        if (instance != null) {
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            isDeleted = sqLiteDatabase.delete(DatabaseHelper.TABLE_MONITOR, null, null) > 0;
        }
        return isDeleted;
    }

    /**
     * Clears and refills the earthquake table in one transaction, so the new list replaces the old
     * data as a whole. Because of CONFLICT_REPLACE, two entries sharing an id leave one row
     * holding the later entry's values. setTransactionSuccessful must run before endTransaction,
     * otherwise the whole batch, including the delete, is rolled back.
     */
    public static void createEarthquakes(ArrayList<Earthquake> earthquakes) {
        if (instance != null) {
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete(DatabaseHelper.TABLE_EARTHQUAKE, null, null);
            for (int i = 0; i < earthquakes.size(); i++) {
                ContentValues contentValues = createContentValues(earthquakes.get(i));
                sqLiteDatabase.insertWithOnConflict(DatabaseHelper.TABLE_EARTHQUAKE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Free-text search over place, magnitude, time and ipo, newest first by time_mills, capped at
     * limit rows. Each row's time string is parsed with dateFormat to give the millisecond value
     * handed to Earthquake.
     */
    public static ArrayList<Earthquake> getEarthquakesByFilter(String quake, int limit, String dateFormat) {
        ArrayList<Earthquake> arrayList = new ArrayList<>();
        // The term is tried with both decimal separators, e.g. "4,5" yields the patterns "%4.5%"
        // and "%4,5%", so a magnitude matches whichever separator the user typed.
        String dot = quake.replace(",", ".");
        String comma = quake.replace(".", ",");
        String query = "SELECT * FROM earthquake WHERE place LIKE ? OR place LIKE ? OR magnitude LIKE ? OR magnitude LIKE ? OR time LIKE ? OR time LIKE ? OR ipo LIKE ? OR ipo LIKE ? ORDER BY time_mills DESC LIMIT '" + limit + "'";
        String dataQ = "%" + dot + "%";
        String dataC = "%" + comma + "%";
        // Arguments alternate dot and comma patterns to match the placeholder pairs, one pair per
        // searched column.
        Cursor c = queryExecutor(query, new String[]{dataQ, dataC, dataQ, dataC, dataQ, dataC, dataQ, dataC});
        if (c != null && c.getCount() != 0) {
            // An invalid dateFormat pattern makes this constructor throw IllegalArgumentException
            // before any row is read.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            // keeps the last parsed date when a row's time cannot be parsed
            Date date = new Date();
            while (c.moveToNext()) {
                try {
                    // For the first row, a failed parse leaves the current time from the Date
                    // created above.
                    date = simpleDateFormat.parse(c.getString(c.getColumnIndex(DatabaseHelper.KEY_TIME)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dmin and time_mills columns are not read back; the raw time string and the
                // parsed millis are both passed in.
                Earthquake earthquake = new Earthquake(c.getString(c.getColumnIndex(DatabaseHelper.KEY_ID)), c.getDouble(c.getColumnIndex(DatabaseHelper.KEY_MAGNITUDE)),
                        c.getDouble(c.getColumnIndex(DatabaseHelper.KEY_IPOCENTER)), c.getDouble(c.getColumnIndex(DatabaseHelper.KEY_LATITUDE)), c.getDouble(c.getColumnIndex(DatabaseHelper.KEY_LONGITUDE)),
                        c.getString(c.getColumnIndex(DatabaseHelper.KEY_PLACE)), c.getString(c.getColumnIndex(DatabaseHelper.KEY_TIME)), c.getString(c.getColumnIndex(DatabaseHelper.KEY_UPDATE)),
                        c.getString(c.getColumnIndex(DatabaseHelper.KEY_DETAIL)), c.getString(c.getColumnIndex(DatabaseHelper.KEY_STATS_DATE)), c.getString(c.getColumnIndex(DatabaseHelper.KEY_STATS_TIME)),
                        c.getString(c.getColumnIndex(DatabaseHelper.KEY_PROVIDER)), dateFormat, date.getTime());
                arrayList.add(earthquake);
            }
        }
        if (c != null)
            c.close();
        return arrayList;
    }

    /**
     * Counts detections per distinct time value and stores each count in the slot equal to that
     * value. For example, rows with times 3, 3 and 7 give entries[3]=2, entries[7]=1 and a total
     * count of 3, and the other 22 slots become zero. Each time must parse as an integer from 0 to
     * 23, or parsing or indexing throws.
     */
    public static Options getMonitoringEntries() {
        Options options = new Options();
        options.setCount(0);
        Entry[] entries = new Entry[24];
        Cursor c = queryExecutor("SELECT *, COUNT(" + DatabaseHelper.KEY_TIME + ") AS " + DatabaseHelper.KEY_NUMBER + " FROM " + DatabaseHelper.TABLE_MONITOR + " GROUP BY " + DatabaseHelper.KEY_TIME, null);
        if (c != null && c.getCount() != 0) {
            while (c.moveToNext()) {
                int index = Integer.parseInt(c.getString(c.getColumnIndex(DatabaseHelper.KEY_TIME)));
                int number = Integer.parseInt(c.getString(c.getColumnIndex(DatabaseHelper.KEY_NUMBER)));
                entries[index] = new Entry(index, number);
                options.setCount(options.getCount() + number);
            }
        }
        if (c != null)
            c.close();
        options.setEntries(getEntriesFromEntry(entries));
        return options;
    }

    /**
     * Returns the highest magnitude among rows whose statsdate is at or after date. The comparison
     * follows SQLite's rules for the stored values, which for text dates means character order.
     * MAX over no rows is NULL, which getDouble reads as 0.
     */
    public static double getMaxMagnitudeForDayOrWeek(String date) {
        double db = 0;
        Cursor c = queryExecutor("SELECT MAX(" + DatabaseHelper.KEY_L_MAGNITUDE + ") FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE " + DatabaseHelper.KEY_STATS_DATE + " >= ?", new String[]{date});
        // The cursor is closed inside this branch, only after it has yielded a row.
        if (c!=null && c.moveToNext()) {
            db = c.getDouble(0);
            c.close();
        }
        return db;
    }

    /**
     * Per-hour earthquake counts for a single statsdate, with each statstime parsed as the slot
     * index 0 to 23. Rows are grouped by statstime, so COUNT gives the number of earthquakes in
     * that hour, and the counts are summed into the total. Without an instance, the Options
     * returned has no entries set.
     */
    public static Options getDayEarthquakes(String date) {
        Options options = new Options();
        if (instance != null) {
            Entry[] entries = new Entry[24];
            options.setCount(0);
            Cursor cursor = queryExecutor("SELECT *, COUNT(" + DatabaseHelper.KEY_STATS_TIME + ") AS " + DatabaseHelper.KEY_NUMBER
                    + " FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE "
                    + DatabaseHelper.KEY_STATS_DATE + " = ? GROUP BY " + DatabaseHelper.KEY_STATS_TIME + " ORDER BY "
                    + DatabaseHelper.KEY_STATS_TIME + " ASC", new String[]{date});
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    int index = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_STATS_TIME)));
                    int number = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_NUMBER)));
                    entries[index] = new Entry(index, number);
                    options.setCount(options.getCount() + number);
                }
                cursor.close();
            }
            options.setEntries(getEntriesFromEntry(entries));
        }
        return options;
    }

    /**
     * Daily counts for dates strictly after date. Unlike the hourly methods, the slot index here
     * is the running position in ascending date order, not something derived from the date. Days
     * with no earthquakes are skipped and later days shift left, and the trailing slots are
     * zero-filled. At most seven distinct dates may follow date, or entries[i] goes out of bounds.
     */
    public static Options getWeekEarthquakes(String date) {
        Options options = new Options();
        if (instance != null) {
            options.setCount(0);
            int i = 0;
            Entry[] entries = new Entry[7];
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            Cursor c = sqLiteDatabase.rawQuery("SELECT *, COUNT(" + DatabaseHelper.KEY_STATS_DATE + ") AS " + DatabaseHelper.KEY_NUMBER
                    + " FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE "
                    + DatabaseHelper.KEY_STATS_DATE + " > ? GROUP BY " + DatabaseHelper.KEY_STATS_DATE + " ORDER BY " + DatabaseHelper.KEY_STATS_DATE + " ASC", new String[]{date});
            if (c.getCount() != 0) {
                while (c.moveToNext()) {
                    int number = c.getInt(c.getColumnIndex(DatabaseHelper.KEY_NUMBER));
                    entries[i] = new Entry(i, number);
                    options.setCount(options.getCount() + number);
                    i++;
                }
            }
            c.close();
            options.setEntries(getEntriesFromEntry(entries));
        }
        return options;
    }

    /**
     * Average magnitude, or average ipo when isByMagnitude is false, for each hour of one
     * statsdate. Hours without rows become 0 through getEntriesFromEntry, and no total count is
     * set.
     */
    public static Options getAverageDay(String date, boolean isByMagnitude) {
        Entry[] entries = new Entry[24];

        Cursor c = queryExecutor("SELECT *, AVG(" + (isByMagnitude ? DatabaseHelper.KEY_MAGNITUDE : DatabaseHelper.KEY_IPOCENTER) + ") AS " + DatabaseHelper.KEY_NUMBER + " FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE " + DatabaseHelper.KEY_STATS_DATE + " = ? GROUP BY " + DatabaseHelper.KEY_STATS_TIME + " ORDER BY " + DatabaseHelper.KEY_STATS_TIME + " ASC", new String[]{date});
        if (c != null && c.getCount() != 0) {
            while (c.moveToNext()) {
                int index = Integer.parseInt(c.getString(c.getColumnIndex(DatabaseHelper.KEY_STATS_TIME)));
                float number = c.getFloat(c.getColumnIndex(DatabaseHelper.KEY_NUMBER));
                entries[index] = new Entry(index, number);
            }
        }
        if (c != null)
            c.close();

        return new Options(getEntriesFromEntry(entries));
    }

    /**
     * Same averaging per day after date, using the same sequential slot numbering as
     * getWeekEarthquakes, so again at most seven dates fit.
     */
    public static Options getAverageWeek(String date, boolean isByMagnitude) {
        Entry[] entries = new Entry[7];
        Cursor c = queryExecutor("SELECT *, AVG(" + (isByMagnitude ? DatabaseHelper.KEY_MAGNITUDE : DatabaseHelper.KEY_IPOCENTER) + ") AS " + DatabaseHelper.KEY_NUMBER + " FROM " + DatabaseHelper.TABLE_EARTHQUAKE + " WHERE "
                + DatabaseHelper.KEY_STATS_DATE + " > ? GROUP BY " + DatabaseHelper.KEY_STATS_DATE + " ORDER BY " + DatabaseHelper.KEY_STATS_DATE + " ASC", new String[]{date});
        if (c != null && c.getCount() != 0) {
            int i = 0;
            while (c.moveToNext()) {
                float number = c.getFloat(c.getColumnIndex(DatabaseHelper.KEY_NUMBER));
                entries[i] = new Entry(i, number);
                i++;
            }
        }
        if (c != null)
            c.close();
        return new Options(getEntriesFromEntry(entries));
    }

    /**
     * Replaces every alert row in one transaction; without setTransactionSuccessful,
     * endTransaction would roll back the delete as well.
     */
    public static void createAlerts(ArrayList<Place> places) {
        if (instance != null) {
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete(DatabaseHelper.TABLE_ALERTS, null, null);
            for (int i = 0; i < places.size(); i++) {
                ContentValues contentValues = createContentValues(places.get(i));
                sqLiteDatabase.insert(DatabaseHelper.TABLE_ALERTS, null, contentValues);
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * A row whose mapping throws is logged and skipped, so the list may be shorter than the table.
     */
    public static ArrayList<Place> getAlerts() {
        ArrayList<Place> places = new ArrayList<>();
        if (instance != null) {
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_ALERTS, null);
            while (cursor != null && cursor.moveToNext()) {
                try {
                    Place place = new Place(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_NAME)), cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LATITUDE)), cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LONGITUDE)), cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_DISTANCE)), cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_L_MAGNITUDE)), cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_ENABLED)) == 1);
                    places.add(place);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return places;
    }

    /**
     * Same mapping as getAlerts, restricted in SQL to rows whose enabled value equals 1.
     */
    public static ArrayList<Place> getEnabledAlerts() {
        ArrayList<Place> places = new ArrayList<>();
        if (instance != null) {
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_ALERTS + " WHERE " + DatabaseHelper.KEY_ENABLED + " = 1", null);
            while (cursor != null && cursor.moveToNext()) {
                try {
                    Place place = new Place(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_NAME)), cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LATITUDE)), cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_LONGITUDE)), cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_DISTANCE)), cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.KEY_L_MAGNITUDE)), cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_ENABLED)) == 1);
                    places.add(place);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return places;
    }

    /**
     * Mutates the caller's array by putting Entry(i, 0) in each null slot, then returns a list of
     * the same length in index order. For example, [null, e1] becomes [Entry(0,0), e1].
     */
    private static ArrayList<Entry> getEntriesFromEntry(Entry[] entries) {
        ArrayList<Entry> _entries = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null)
                entries[i] = new Entry(i, 0);
            _entries.add(entries[i]);
        }
        return _entries;
    }
}
