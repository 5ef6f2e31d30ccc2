/*
 * Earthquake event model that Gson fills from several feed formats, with alternate JSON names
 * mapping onto the same fields, and that is stored in and read back from the local SQLite table
 * "earthquakes". Instance methods derive display values from magnitude, depth and position
 * (classification, marker colours, distance, energy, wave speed) using
 * Geometry.distanceBetweenTwoPoints and a Formatter. Static methods replace the whole table in one
 * transaction, search it with LIKE, and aggregate rows by the statsdate and statstime columns into
 * chart entries wrapped in Options.
 */
package com.almeto.common.impl.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.almeto.common.R;
import com.almeto.common.impl.DatabaseManager;
import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.Formatter;
import com.almeto.common.impl.ResourceManager;
import com.almeto.common.models.Model;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Earthquake extends Model implements Serializable {

    public static final String TABLE_NAME = "earthquakes";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_MAGNITUDE = "magnitude";
    private static final String COLUMN_IPOCENTER = "ipo";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_PLACE = "place";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_UPDATE = "updated";
    private static final String COLUMN_DMIN = "dmin";
    private static final String COLUMN_DETAIL = "url";
    private static final String COLUMN_PROVIDER = "provider";
    private static final String COLUMN_STATS_DATE = "statsdate";
    private static final String COLUMN_STATS_TIME = "statstime";
    private static final String COLUMN_TIME_MILLS = "time_mills";

    /**
     * Gson reads this from "code" or any alternate name, depending on the feed. It is the table's
     * primary key, and createEarthquakes inserts with CONFLICT_REPLACE, so of two events with the
     * same id in one list the later one is kept.
     */
    @SerializedName(alternate = {"unid", "eventId", "publicID"}, value = "code")
    private final String id;

    /**
     * statsDate and statsTime drive the statistics queries: statsdate is compared as text with =,
     * >= and >, so its format must sort in date order, and statstime must parse as an integer hour
     * 0–23 because it indexes a 24-slot array.
     */
    private String statsDate;
    private String statsTime;
    @SerializedName(alternate = "magnitude", value = "mag")
    private final double mag;

    @SerializedName(alternate = {"flynn_region", "locality"}, value = "place")
    private String place;

    /**
     * Raw time text from the feed; getEventTime and getEarthquakesByFilter parse it with
     * dateFormat.
     */
    @SerializedName("time")
    private String timeString;
    private String dateFormat;

    /**
     * Depth; getIpo returns its absolute value, so a depth given as -10 is read, shown and
     * persisted as 10.
     */
    @SerializedName(alternate = "depth", value = "ipo")
    private double ipo;
    private double lat;
    private double lon;
    /**
     * Epoch milliseconds; the filter query sorts by it, newest first, and getListTime formats it.
     */
    private long timeMills;
    private long updateMills;

    @SerializedName(alternate = "lastupdate", value = "updated")
    private String updateTime;

    /**
     * Always -1: getDMIN persists this number while getDmin shows "N/A".
     */
    private final double dmin = -1;

    @SerializedName("detail")
    private final String detailURL;

    @SerializedName("provider")
    private String provider;

    /**
     * Kept only in memory; toContentValues doesn't write it, so rows read back start as false.
     */
    private boolean isNew = false;

    /**
     * Cache filled by the first successful getEventTime call; changing timeString or dateFormat
     * later doesn't clear it.
     */
    protected Date eventDate;

    public Earthquake(String id, double mag, double ipo, double lat, double lon, String place, String timeString,
                      String updateTime, String detailURL, String statsDate, String statsTime, String provider,
                      String dateFormat, long timeMills) {
        this.id = id;
        this.mag = mag;
        this.ipo = ipo;
        this.lat = lat;
        this.lon = lon;
        this.place = place;
        this.timeString = timeString;
        this.updateTime = updateTime;
        this.detailURL = detailURL;
        this.statsDate = statsDate;
        this.statsTime = statsTime;
        this.provider = provider;
        this.dateFormat = dateFormat;
        this.timeMills = timeMills;
    }

    public String getId() {
        return id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProviderName() {
        return getProviderName(provider);
    }

    /**
     * Maps a short provider code to its full name; matching is exact and case-sensitive, unknown
     * codes give "N/A", and a null code throws NullPointerException from the String switch.
     */
    public static String getProviderName(String provider) {
        switch (provider) {
            case "USGS":
                return "United States Geological Survey (USGS)";
            case "EMSC":
                return "European Mediterranean Seismological Centre (EMSC)";
            case "GeoNet":
                return "Geological Hazard Information for New Zealand (GeoNet)";
            case "IRIS":
                return "Incorporated Research Institutions for Seismology (IRIS)";
            case "INGV":
                return "National Institute of Geophysics and Volcanology in Italy (INGV)";
            default:
                return "N/A";
        }
    }

    public double getMag() {
        return mag;
    }

    /**
     * Without a formatter the raw double text is returned, e.g. 4.5 becomes "4.5".
     */
    public String getMagnitude(Formatter formatter) {
        if (formatter != null) {
            return formatter.format(mag);
        }
        return String.valueOf(mag);
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDetailURL() {
        return detailURL;
    }

    public long getTimeMills() {
        return timeMills;
    }

    public void setTimeMills(long timeMills) {
        this.timeMills = timeMills;
    }

    public long getUpdateMills() {
        return updateMills;
    }

    public void setUpdateMills(long updateMills) {
        this.updateMills = updateMills;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getIpo() {
        return Math.abs(ipo);
    }

    public void setIpo(double ipo) {
        this.ipo = ipo;
    }

    public String getIpoKM(Formatter formatter) {
        return formatter.format(getIpo()) + " km";
    }

    public String getIpoMI(Formatter formatter) {
        // Converts km to miles at 1.60934 km per mile: 100 km gives about 62.14 mi.
        return formatter.format(getIpo() / 1.60934) + " mi";
    }

    public String getListTime(String format) {
        return DateManager.getListDate(format, timeMills);
    }

    /**
     * Parses timeString with dateFormat in the default locale on first use and caches the result;
     * a mismatch throws ParseException and leaves the cache empty, so the next call tries again.
     */
    public Date getEventTime() throws ParseException {
        if (eventDate == null)
            eventDate = new SimpleDateFormat(getDateFormat()).parse(getTimeString());
        return eventDate;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getStatsDate() {
        return statsDate;
    }

    public void setStatsDate(String statsDate) {
        this.statsDate = statsDate;
    }

    public String getStatsTime() {
        return statsTime;
    }

    public void setStatsTime(String statsTime) {
        this.statsTime = statsTime;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public double getDMIN() {
        return dmin;
    }

    public String getDmin() {
        return "N/A";
    }

    /**
     * @param context Context to access string resources
     * @return Classification based on earthquake magnitude.
     */
    public String getClassification(Context context) {
        // Only the < comparisons decide, so values between the noted ranges fall into the lower
        // class: 4.95 is light and exactly 5.0 is moderate.
        if (mag < 4)    /** less than 4 **/
            return context.getString(R.string.minor);
        else if (mag < 5)    /** 4 - 4.9 **/
            return context.getString(R.string.light);
        else if (mag < 6)    /** 5 - 5.9 **/
            return context.getString(R.string.moderate);
        else if (mag < 7)    /** 6 - 6.9 **/
            return context.getString(R.string.strong);
        else if (mag < 8)    /** 7 - 7.9 **/
            return context.getString(R.string.major);
        else
            return context.getString(R.string.great);
    }

    /**
     * @param location Users current location
     * @return Distance from the user
     */
    public double getDistance(Location location) {
        // distanceBetweenTwoPoints returns meters with both elevations 0, so dividing by 1000
        // gives kilometers; a null location throws here, which is why the string variants check
        // for it first.
        return Geometry.distanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), lat, lon, 0, 0) / 1000;
    }

    /**
     * @param lat Latitude of the other point
     * @param lon Longitude of the other point
     * @return Distance from the event based on lon and lat.
     */
    public double getDistance(double lat, double lon) {
        // Same great-circle distance in kilometers, measured from the given point to this event.
        return Geometry.distanceBetweenTwoPoints(lat, lon, this.lat, this.lon, 0, 0) / 1000;
    }

    /**
     * @param location User's current location
     * @return Distance between the user and the earthquake in kilometer using {@link Geometry#distanceBetweenTwoPoints(double, double, double, double, double, double)}
     */
    public String getDistanceKm(Formatter formatter, Location location) {
        if (location == null)
            return null;
        return formatter.format(getDistance(location)) + " km";
    }

    /**
     * @return Distance between the user and the earthquake in Mile
     */
    public String getDistanceMi(Formatter formatter, Location location) {
        if (location == null) return null;
        // Kilometers converted to miles, e.g. 160.934 km gives 100 mi.
        return formatter.format(getDistance(location) / 1.60934) + " mi";
    }

    /**
     * @return Energy based on the magnitude of earthquake.
     */
    public double getEnergy() {
        // (10^mag)^1.5 equals 10^(1.5·mag): magnitude 5 gives about 3.16e7, and each whole
        // magnitude step multiplies the value by about 31.6.
        return (Math.pow(Math.pow(10, getMag()), 1.5));
    }

    public String getEnergyInKiloJoule(Formatter formatter) {
        // Divides getEnergy by 1000, so magnitude 5 shows as about 31,623 kJ before formatting.
        return formatter.format(getEnergy() / 1000) + " kJ";
    }

    /**
     * @return Propagation velocity based on the IPO
     */
    public double getPropagationVelocity() {
        // Chosen from the absolute depth with lower bounds inclusive: 69.9 km gives 2.0, 70 km
        // gives 8.0, and 300 km or deeper gives 13.0.
        if (getIpo() < 70) {
            return 2.0;
        } else if (getIpo() < 300) {
            return 8.0;
        } else {
            return 13.0;
        }
    }

    public String getPropagationVelocityInKm(Formatter formatter) {
        return formatter.format(getPropagationVelocity()) + " km/s";
    }

    public String getPropagationSpeedInMi(Formatter formatter) {
        // km/s to mi/s, e.g. 8.0 becomes about 4.97.
        return formatter.format(getPropagationVelocity() / 1.60934) + " mi/s";
    }

    public String getCoordinates() {
        // Uses Double.toString for each value, e.g. "35.5 | 139.7".
        return String.format("%s | %s", lat, lon);
    }

    public int getThemeResourceFromMagnitude() {
        return ResourceManager.getThemeResourceFromValue(getMag());
    }

    public BitmapDescriptor getMarkerIcon() {
        // Lower bounds are inclusive: 6.0 is violet while 5.99 is red, and anything below 3.0,
        // including negative magnitudes, is green.
        if (mag >= 6.0)
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET);
        else if (mag >= 5.0)
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        else if (mag >= 4.0)
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
        else if (mag >= 3.0)
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
        else
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
    }

    public Bitmap getMarkerIcon(Context context) {
        // Same magnitude bands as the map marker hues, but decodes a new Bitmap from a drawable on
        // every call.
        if (mag >= 6.0)
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_globe_marker_purple);
        else if (mag >= 5.0)
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_globe_marker_red);
        else if (mag >= 4.0)
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_globe_marker_orange);
        else if (mag >= 3.0)
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_globe_marker_yellow);
        else
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_globe_marker_green);
    }

    public Drawable getColorResourceFromMagnitude(Context context) {
        return ResourceManager.getColorResourceFromNumber(context, getMag());
    }

    @Override
    protected ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, getId());
        values.put(COLUMN_MAGNITUDE, getMag());
        values.put(COLUMN_IPOCENTER, getIpo());
        values.put(COLUMN_LATITUDE, getLat());
        values.put(COLUMN_LONGITUDE, getLon());
        values.put(COLUMN_PLACE, getPlace());
        values.put(COLUMN_TIME, getTimeString());
        values.put(COLUMN_UPDATE, getUpdateTime());
        values.put(COLUMN_DMIN, getDMIN());
        values.put(COLUMN_DETAIL, getDetailURL());
        values.put(COLUMN_STATS_DATE, getStatsDate());
        values.put(COLUMN_STATS_TIME, getStatsTime());
        values.put(COLUMN_PROVIDER, getProvider());
        values.put(COLUMN_TIME_MILLS, getTimeMills());
        return values;
    }

    public static void createEarthquakes(Context context, ArrayList<Earthquake> earthquakes) {
        // Replaces the table's whole contents inside one transaction, so after it commits the
        // table holds exactly the passed list.
        SQLiteDatabase db = DatabaseManager.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        /** Refresh earthquakes **/
        db.delete(TABLE_NAME, null, null);

        // CONFLICT_REPLACE makes a duplicate id within the list overwrite the earlier row instead
        // of failing the insert.
        for (int i = 0; i < earthquakes.size(); i++)
            db.insertWithOnConflict(TABLE_NAME, null, earthquakes.get(i)
                    .toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        // Marking success before endTransaction commits the delete and all inserts; ending without
        // it rolls them back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public static ArrayList<Earthquake> getEarthquakesByFilter(Context context, String filter, String format) {
        ArrayList<Earthquake> earthquakes = new ArrayList<>();

        // Each of place, magnitude, time and depth appears twice with the same argument, so the
        // repeated conditions don't change the result; values are compared as text, so filter
        // "5.2" matches magnitude 5.2 as well as any place or time containing "5.2".
        String query = String.format("SELECT * FROM %s WHERE %s LIKE ? OR %s LIKE ? OR %s " +
                "LIKE ? OR %s LIKE ? OR %s LIKE ? OR %s LIKE ? OR %s LIKE ? OR %s LIKE ? ORDER BY time_mills " +
                "DESC", TABLE_NAME, COLUMN_PLACE, COLUMN_PLACE, COLUMN_MAGNITUDE, COLUMN_MAGNITUDE,
                COLUMN_TIME, COLUMN_TIME, COLUMN_IPOCENTER, COLUMN_IPOCENTER);

        // The filter is wrapped in % for a substring match and bound as an argument; % or _ inside
        // the filter act as LIKE wildcards, and an empty filter matches every row whose checked
        // columns aren't all null.
        Cursor cursor = DatabaseManager.executeQuery(context, query, new String[]{"%" + filter + "%",
                "%" + filter + "%", "%" + filter + "%", "%" + filter + "%", "%" + filter + "%", "%" +
                filter + "%", "%" + filter + "%", "%" + filter + "%"});

        SimpleDateFormat formatter = new SimpleDateFormat(format);

        Date mills = new Date();

        while (cursor.moveToNext()) {
            // Starts from the stored epoch milliseconds; if the time text parses with the given
            // format, the parsed instant replaces it, otherwise the stored value is kept and the
            // error is only printed.
            mills = new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME_MILLS)));
            try {
                mills = formatter.parse(cursor.getString(cursor.getColumnIndex(COLUMN_TIME)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            earthquakes.add(new Earthquake(cursor.getString(cursor.getColumnIndex(COLUMN_ID)),
                    cursor.getDouble(cursor.getColumnIndex(COLUMN_MAGNITUDE)),
                    cursor.getDouble(cursor.getColumnIndex(COLUMN_IPOCENTER)),
                    cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)),
                    cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_PLACE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_TIME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_DETAIL)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_STATS_DATE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_STATS_TIME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_PROVIDER)),
                    format,
                    mills.getTime()));
        }
        cursor.close();
        return earthquakes;
    }

    public static double getMaxMagnitudeForDayOrWeek(Context context, String date) {
        // Takes the largest magnitude over rows whose statsdate is on or after the given date,
        // compared as text.
        Cursor cursor = DatabaseManager.executeQuery(context, String.format("SELECT MAX(%s) FROM %s WHERE %s >= ?", COLUMN_MAGNITUDE, TABLE_NAME, COLUMN_STATS_DATE)
                , new String[]{date});
        double max = 0;
        if (cursor.moveToNext())
            max = cursor.getDouble(0);
        cursor.close();
        return max;
    }

    public static Options getDayEarthquakes(Context context, String date) {
        Options model = new Options();
        Entry[] entries = new Entry[24];

        model.setCount(0);
        // Counts events per statstime for one statsdate; a statstime like "07" parses to slot 7 of
        // 24, hours with no events stay null, and the total count sums all hours.
        String query = String.format("SELECT *, COUNT(%s) AS %s FROM %s WHERE %s = ? GROUP BY %s ORDER " +
                        "BY %s ASC", COLUMN_STATS_TIME, "number", TABLE_NAME, COLUMN_STATS_DATE,
                COLUMN_STATS_TIME, COLUMN_STATS_TIME);

        Cursor cursor = DatabaseManager.executeQuery(context, query, new String[]{date});
        while (cursor.moveToNext()) {
            int time = Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_STATS_TIME)));
            int number = Integer.parseInt(cursor.getString(cursor.getColumnIndex("number")));
            entries[time] = new Entry(time, number);
            model.setCount(model.getCount() + number);
        }
        cursor.close();

        model.setEntries(getEntriesFromEntry(entries));

        return model;
    }

    public static Options getWeekEarthquakes(Context context, String date) {
        Options model = new Options();

        model.setCount(0);
        Entry[] entries = new Entry[7];

        int index = 0;

        // Groups rows with statsdate strictly after the given date; entries are indexed by
        // position in ascending date order, not by weekday, so with events only on the 2nd and 5th
        // days those dates fill slots 0 and 1. More than seven distinct dates throw
        // ArrayIndexOutOfBoundsException on the 7-slot array.
        String query = String.format("SELECT *, COUNT(%s) AS %s FROM %s WHERE %s > ? GROUP BY %s ORDER " +
                "BY %s ASC", COLUMN_STATS_DATE, "number", TABLE_NAME, COLUMN_STATS_DATE,
                COLUMN_STATS_DATE, COLUMN_STATS_DATE);

        Cursor cursor = DatabaseManager.executeQuery(context, query, new String[]{date});
        while (cursor.moveToNext()) {
            int number = cursor.getInt(cursor.getColumnIndex("number"));
            entries[index] = new Entry((index), number);
            model.setCount(model.getCount() + number);
            index++;
        }
        cursor.close();

        model.setEntries(getEntriesFromEntry(entries));

        return model;
    }

    public static Options getAverageDay(Context context, String date, boolean isMagnitude) {
        Entry[] entries = new Entry[24];

        // Averages magnitude or absolute depth per statstime hour for one date, filling a 24-slot
        // array the same way getDayEarthquakes does.
        String query = String.format("SELECT *, AVG(%s) AS %s FROM %s WHERE %s = ? GROUP BY %s ORDER " +
                        "BY %s ASC", (isMagnitude ? COLUMN_MAGNITUDE : COLUMN_IPOCENTER), "number", TABLE_NAME,
                COLUMN_STATS_DATE, COLUMN_STATS_TIME, COLUMN_STATS_TIME);

        Cursor cursor = DatabaseManager.executeQuery(context, query, new String[]{date});
        while (cursor.moveToNext()) {
            int time = Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_STATS_TIME)));
            Float number = cursor.getFloat(cursor.getColumnIndex("number"));
            entries[time] = new Entry(time, number);
        }
        cursor.close();
        return new Options(getEntriesFromEntry(entries));
    }

    public static Options getAverageWeek(Context context, String date, boolean isMagnitude) {
        Entry[] entries = new Entry[7];

        int index = 0;

        // Averages per statsdate for dates strictly after the given one, indexed by position like
        // getWeekEarthquakes, so the same seven-date limit applies.
        String query = String.format("SELECT *, AVG(%s) AS %s FROM %s WHERE %s > ? GROUP BY %s ORDER " +
                        "BY %s ASC", (isMagnitude ? COLUMN_MAGNITUDE : COLUMN_IPOCENTER), "number", TABLE_NAME,
                COLUMN_STATS_DATE, COLUMN_STATS_DATE, COLUMN_STATS_DATE);

        Cursor cursor = DatabaseManager.executeQuery(context, query, new String[]{date});
        while (cursor.moveToNext()) {
            Float number = cursor.getFloat(cursor.getColumnIndex("number"));
            entries[index] = new Entry((index), number);
            index++;
        }
        cursor.close();
        return new Options(getEntriesFromEntry(entries));
    }

    public static String toDDT() {
        // Declares the fourteen columns without types, with id as primary key; the column order
        // matches the %s arguments, so adding a column means adding both a placeholder and an
        // argument.
        return String.format("CREATE TABLE %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s," +
                        " PRIMARY " +
                        "KEY" +
                        " (%s))", TABLE_NAME, COLUMN_ID, COLUMN_MAGNITUDE, COLUMN_IPOCENTER, COLUMN_LATITUDE,
                COLUMN_LONGITUDE, COLUMN_PLACE, COLUMN_TIME, COLUMN_UPDATE, COLUMN_DMIN, COLUMN_DETAIL, COLUMN_STATS_DATE,
                COLUMN_STATS_TIME, COLUMN_PROVIDER, COLUMN_TIME_MILLS, COLUMN_ID);
    }
}
