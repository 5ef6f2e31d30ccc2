/*
 * Represents one earthquake event that can be built from a database cursor, a shared link's query
 * string, a split text record or a push message, and written back out as a table row, a
 * Serializable Intent extra or a link. Gson fills the annotated fields straight from feed JSON and
 * accepts several alternate key names per field. The origin time string is parsed lazily into a
 * cached Date, and the millisecond time and the stats day and hour columns are derived from it.
 * The static merge step drops duplicate reports of one event from different providers, using a
 * priority per provider to choose which report goes.
 */
package com.lanbelix.common.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.lanbelix.common.notification.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.text.WordUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model used for each earthquake row in table
 */

public final class EarthquakeModel
        extends AppModel
        implements Serializable {

    /**
     * Gson takes the id from "code" or any of the alternates. equals compares only this field, so
     * merge and list removal treat two reports with the same id as one.
     */
    @SerializedName(
            alternate = {
                    "unid", "eventId", "publicID",
            },
            value = "code")
    private final String id;
    /**
     * Read from "mag" or "magnitude"; the display, energy and comparison methods all use this
     * magnitude value.
     */
    @SerializedName(
            alternate = {
                    "magnitude",
            },
            value = "mag")
    private final double intensity;
    /**
     * Not final because transform lowercases it after parsing.
     */
    @SerializedName(
            alternate = {
                    "flynn_region", "locality",
            },
            value = "place")
    private String locationName;
    @SerializedName(
            value = "time")
    private final String timeString;
    /**
     * Not final because transform fills it from timeString when the feed has no update time.
     */
    @SerializedName(
            alternate = {
                    "lastupdate",
            },
            value = "updated")
    private String updateString;
    @SerializedName(
            value = "provider")
    private final String source;

    /**
     * Coordinates are in longitude, latitude, depth order. The depth sign depends on the source,
     * so readers go through getDepthAsVector, which drops it.
     */
    @NotNull
    private final Geometry geometry;
    /**
     * Caches for getDate, getStatsDate and getStatsTime, filled on first call. They are not
     * transient, so a serialized copy carries whatever was cached.
     */
    private Date date;
    private String statsDate;
    private String statsTime;
    private boolean isNew = false;

    /**
     * Copies a parsed properties object but takes geometry and source from the arguments. The name
     * is read through getLocationName, so a null name becomes "N/A" and words come out
     * capitalized. Cached dates and isNew are not copied and start unset.
     */
    public EarthquakeModel(
            @NotNull EarthquakeModel earthquakeModel,
            @NotNull Geometry geometry,
            @NotNull String source) {
        this.id = earthquakeModel.getId();
        this.locationName = earthquakeModel.getLocationName();
        this.intensity = earthquakeModel.getIntensity();
        this.geometry = geometry;
        this.timeString = earthquakeModel.getTimeString();
        this.updateString = earthquakeModel.getUpdateString();
        this.source = source;
    }

    /**
     * Rebuilds a model from a row written by toContentValues; the cursor must already be on a row.
     * Depth was written as an absolute value, so the rebuilt third coordinate is non-negative.
     */
    public EarthquakeModel(
            @NotNull Cursor cursor) {
        int index1 = SqLiteClient.getColumnIndex(cursor, COLUMN_ID);
        int index2 = SqLiteClient.getColumnIndex(cursor, COLUMN_INTENSITY);
        int index3 = SqLiteClient.getColumnIndex(cursor, COLUMN_LOCATION_NAME);
        int index4 = SqLiteClient.getColumnIndex(cursor, COLUMN_TIME);
        int index5 = SqLiteClient.getColumnIndex(cursor, COLUMN_UPDATE);
        SqLiteClient.getColumnIndex(cursor, COLUMN_DETAIL);
        int index7 = SqLiteClient.getColumnIndex(cursor, COLUMN_SOURCE);
        int index8 = SqLiteClient.getColumnIndex(cursor, COLUMN_LONGITUDE);
        int index9 = SqLiteClient.getColumnIndex(cursor, COLUMN_LATITUDE);
        int index10 = SqLiteClient.getColumnIndex(cursor, COLUMN_DEPTH);
        this.id = cursor.getString(index1);
        this.intensity = cursor.getDouble(index2);
        this.locationName = cursor.getString(index3);
        this.timeString = cursor.getString(index4);
        this.updateString = cursor.getString(index5);
        this.source = cursor.getString(index7);
        this.geometry = new Geometry(
                "Point",
                cursor.getDouble(index8),
                cursor.getDouble(index9),
                cursor.getDouble(index10));
    }

    /**
     * Reverses toUrl and reads the same query keys. A missing numeric parameter makes
     * Double.parseDouble throw NullPointerException, and a malformed one throws
     * NumberFormatException; fromUrl turns both into null.
     */
    public EarthquakeModel(
            @NotNull Uri uri) {
        this.id = uri.getQueryParameter("id");
        this.intensity = Double.parseDouble(uri.getQueryParameter("magnitude"));
        this.locationName = uri.getQueryParameter("place");
        this.timeString = uri.getQueryParameter("time");
        this.updateString = uri.getQueryParameter("updated");
        this.source = uri.getQueryParameter("provider");
        this.geometry = new Geometry(
                "Point",
                Double.parseDouble(uri.getQueryParameter("longitude")),
                Double.parseDouble(uri.getQueryParameter("latitude")),
                Double.parseDouble(uri.getQueryParameter("ipo")));
    }

    /**
     * Maps a split record by position: 0 id, 1 time, 2 latitude, 3 longitude, 4 depth, 10
     * magnitude, 12 place. The record has no update time, so the origin time is reused. Fewer than
     * 13 entries throws ArrayIndexOutOfBoundsException.
     */
    public EarthquakeModel(
            @NotNull String[] fields,
            @NotNull String source) {
        this.id = fields[0];
        this.locationName = fields[12];
        this.intensity = Double.parseDouble(fields[10]);
        this.timeString = fields[1];
        this.updateString = this.timeString;
        this.source = source;
        // Geometry takes longitude first, so fields[3] comes before fields[2].
        this.geometry = new Geometry(
                "Point",
                Double.parseDouble(fields[3]),
                Double.parseDouble(fields[2]),
                Double.parseDouble(fields[4]));
    }

    /**
     * Builds CREATE TABLE from the column constants with no declared types, so SQLite applies its
     * default affinity. id is the primary key, so each event id is stored at most once.
     */
    static
    public String toDdt() {
        return String.format(
                "CREATE TABLE %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, PRIMARY KEY (%s))",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_INTENSITY,
                COLUMN_DEPTH,
                COLUMN_LATITUDE,
                COLUMN_LONGITUDE,
                COLUMN_LOCATION_NAME,
                COLUMN_TIME,
                COLUMN_UPDATE,
                COLUMN_DETAIL,
                COLUMN_STATS_DATE,
                COLUMN_STATS_TIME,
                COLUMN_SOURCE,
                COLUMN_TIME_MILLS,
                COLUMN_ID);
    }

    static
    public EarthquakeModel fromIntent(
            @NotNull Intent intent) {
        // The typed getSerializableExtra overload exists only from API 33; older versions need the
        // untyped call and a cast.
        EarthquakeModel earthquakeModel =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? intent.getSerializableExtra("com.talvetor.example.earthquakepro.INTENT_KEY", EarthquakeModel.class)
                        : (EarthquakeModel) intent.getSerializableExtra("com.talvetor.example.earthquakepro.INTENT_KEY");
        // The action is consulted only when no serialized model is attached. VIEW means a shared
        // link and ACTION_EARTHQUAKE a push message; any other action returns null.
        if (earthquakeModel == null)
            if ("android.intent.action.VIEW".equals(intent.getAction()))
                earthquakeModel = EarthquakeModel.fromUrl(intent);
            else if (Constant.ACTION_EARTHQUAKE.equals(intent.getAction()))
                earthquakeModel = EarthquakeModel.fromNotification(intent);
        return earthquakeModel;
    }

    static
    public EarthquakeModel fromUrl(
            @NotNull Intent intent) {
        // The intent must carry a data URI shaped like the one toUrl produces; any other link
        // gives null, which callers show as unsupported.
        Uri uri = intent.getData();
        try {
            return new EarthquakeModel(uri);
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    static
    public EarthquakeModel fromNotification(
            @NotNull Intent intent) {
        // The intent must carry extras, because getExtras returns null otherwise and the next line
        // throws.
        Bundle bundle = intent.getExtras();
        String jsonString = bundle.getString("message");
        Data data = Data.fromJson(jsonString);
        Feature feature = data.getMessage().getData();
        // Gson builds this object from the feature's properties member, while the coordinates sit
        // in the sibling geometry member. The model is therefore rebuilt through the copy
        // constructor with that geometry attached.
        EarthquakeModel earthquakeModel = feature.getProperties();
        Geometry geometry = feature.getGeometry();
        String source = earthquakeModel.getSource();
        return new EarthquakeModel(
                earthquakeModel,
                geometry,
                source);
    }

    /**
     * Two reports count as one event only when all of these hold: epicentres within 100 km
     * (surface distance, with depth ignored), magnitudes within 0.5, origin times within 10
     * seconds, different providers, and different list slots. Example: magnitudes 4.2 and 4.6, 8 s
     * and 60 km apart from two providers, match. The same pair 12 s apart does not.
     */
    static
    public boolean compare(
            @NotNull EarthquakeModel earthquakeModel1,
            @NotNull EarthquakeModel earthquakeModel2,
            int index1,
            int index2) {
        long time1 = earthquakeModel1.getTimeInMs();
        long time2 = earthquakeModel2.getTimeInMs();
        double mag1 = earthquakeModel1.getIntensity();
        double mag2 = earthquakeModel2.getIntensity();
        long timeInMs = Math.abs(time1 - time2);
        double magnitudeDifference = Math.abs(mag1 - mag2);
        double distanceInMeters = Geometry.distanceBetweenTwoPoints(
                earthquakeModel1.getLatitude(),
                earthquakeModel1.getLongitude(),
                earthquakeModel2.getLatitude(),
                earthquakeModel2.getLongitude(),
                0.0,
                0.0);
        String source1 = earthquakeModel1.getSource();
        String source2 = earthquakeModel2.getSource();
        return distanceInMeters <= 100000.0 &&
                magnitudeDifference <= 0.5 &&
                timeInMs <= 10000.0 &&
                !source1.equals(source2) &&
                index1 != index2;
    }

    /**
     * Tests every pair (i, j) with j ≥ i, and compare rejects i == j. For each match, the report
     * whose provider has the larger priority number is marked; on a tie the first one is marked.
     * For example, if A has priority 1 and B priority 2, B is removed. Every source in a matched
     * pair needs an entry in priorities, since unboxing a missing value throws
     * NullPointerException.
     */
    static
    public void merge(
            @NotNull ArrayList<EarthquakeModel> earthquakeModels,
            @NotNull HashMap<String, Integer> priorities) {
        int size = earthquakeModels.size();
        HashMap<String, EarthquakeModel> stream = new HashMap<>();

        for (int i = 0; i < size; i++)
            for (int j = i; j < size; j++) {
                EarthquakeModel earthquakeModel1 = earthquakeModels.get(i);
                EarthquakeModel earthquakeModel2 = earthquakeModels.get(j);
                boolean isOk = EarthquakeModel.compare(
                        earthquakeModel1,
                        earthquakeModel2,
                        i,
                        j);
                if (isOk) {
                    String source1 = earthquakeModel1.getSource();
                    String source2 = earthquakeModel2.getSource();
                    int priority1 = priorities.get(source1);
                    int priority2 = priorities.get(source2);
                    if (priority1 < priority2)
                        stream.put(earthquakeModel2.getId(), earthquakeModel2);
                    else
                        stream.put(earthquakeModel1.getId(), earthquakeModel1);
                }
            }

        // Marked reports are keyed by id, so a report matched several times is listed once.
        // removeAll matches through equals, which means by id.
        earthquakeModels.removeAll(stream.values());
    }

    /**
     * Writes every toDdt column except url. Depth goes in as an absolute value. statsdate,
     * statstime and time_mills are all derived from the parsed origin time.
     */
    @Override
    public
    ContentValues toContentValues() {
        String id = this.getId();
        double intensity = this.getIntensity();
        double depth = this.getDepthAsVector();
        double latitude = this.getLatitude();
        double longitude = this.getLongitude();
        String locationName = this.getLocationName();
        String time = this.getTimeString();
        String update = this.getUpdateString();
        String statsDate = this.getStatsDate();
        String statsTime = this.getStatsTime();
        String source = this.getSource();
        long timeInMs = this.getTimeInMs();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, id);
        contentValues.put(COLUMN_INTENSITY, intensity);
        contentValues.put(COLUMN_DEPTH, depth);
        contentValues.put(COLUMN_LATITUDE, latitude);
        contentValues.put(COLUMN_LONGITUDE, longitude);
        contentValues.put(COLUMN_LOCATION_NAME, locationName);
        contentValues.put(COLUMN_TIME, time);
        contentValues.put(COLUMN_UPDATE, update);
        contentValues.put(COLUMN_STATS_DATE, statsDate);
        contentValues.put(COLUMN_STATS_TIME, statsTime);
        contentValues.put(COLUMN_SOURCE, source);
        contentValues.put(COLUMN_TIME_MILLS, timeInMs);
        return contentValues;
    }

    @NotNull
    public
    Bundle toBundle() {
        // Stores the whole model, with its Serializable Geometry, under the key that fromIntent
        // reads first.
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.talvetor.example.earthquakepro.INTENT_KEY", this);
        return bundle;
    }

    /**
     * Normalises a model parsed from a feed. A missing update time takes the origin time. The name
     * is lowercased so that getLocationName can recapitalize it word by word, for example
     * "NORTHERN ITALY" becomes "northern italy" and displays as "Northern Italy".
     */
    public
    void transform() {
        if (this.updateString == null)
            this.updateString = this.timeString;
        if (this.locationName != null)
            this.locationName = this.locationName.toLowerCase();
    }

    /**
     * Straight-line distance in kilometres from the device to the hypocentre. The device altitude
     * in metres is set against the depth turned from km into negative metres, so depth adds to the
     * surface distance. Example: a device at altitude 0 directly above a quake 10 km deep gives
     * 10000 m, returned as 10.0.
     */
    public
    double getDistance(
            @NotNull Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double altitude = location.getAltitude();
        return Geometry.distanceBetweenTwoPoints(
                latitude,
                longitude,
                this.getLatitude(),
                this.getLongitude(),
                altitude,
                -this.getDepthAsVector() * 1000.0) / 1000.0;
    }

    public
    Intent toIntent(
            @NotNull Context context,
            @NotNull Class<?> clazz) {
        Bundle bundle = this.toBundle();
        Intent intent = new Intent(context, clazz);
        // Because the serialized extra is also attached, fromIntent returns it directly and does
        // not reach its link branch for this action.
        intent.setAction("android.intent.action.VIEW");
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public
    boolean equals(
            Object object) {
        // Ids are compared with Objects.equals, so two models with null ids are equal. Any other
        // type falls back to identity.
        if (object instanceof EarthquakeModel)
            return Objects.equals(
                    this.getId(),
                    ((EarthquakeModel) object).getId());
        return super.equals(object);
    }

    public
    String getId() {
        return this.id;
    }

    public
    String getSource() {
        return this.source;
    }

    /**
     * Never null: a missing name gives "N/A"; otherwise the first letter of each space-separated
     * word is capitalized.
     */
    public
    String getLocationName() {
        return this.locationName == null
                ? "N/A"
                : WordUtils.capitalize(this.locationName);
    }

    public
    String getLocationNameAsUpperCase() {
        return this.locationName == null
                ? "N/A"
                : this.locationName.toUpperCase();
    }

    public
    double getIntensity() {
        return this.intensity;
    }

    @NotNull
    public
    Geometry getGeometry() {
        return this.geometry;
    }

    public
    String getTimeString() {
        return this.timeString;
    }

    public
    String getFormattedTime(
            @NotNull String format) {
        return DateManager.getStringFromDate(
                format,
                this.getDate());
    }

    public
    String getUpdateString() {
        return this.updateString;
    }

    public
    String getFormattedUpdate(
            @NotNull String format) {
        return DateManager.getStringFromDate(
                format,
                this.getUpdate());
    }

    public
    long getTimeInMs() {
        return this.getDate().getTime();
    }

    public
    long getUpdateInMs() {
        return this.getUpdate().getTime();
    }

    public
    double getLongitude() {
        return this
                .getGeometry()
                .getCoordinates()[0];
    }

    public
    double getLatitude() {
        return this
                .getGeometry()
                .getCoordinates()[1];
    }

    /**
     * Depth in km as a positive number, whatever sign the source uses for the third coordinate.
     */
    public
    double getDepthAsVector() {
        return Math.abs(this
                .getGeometry()
                .getCoordinates()[2]);
    }

    /**
     * Equals 10^(1.5·m). Example: magnitude 4 gives 10^6, which getEnergyInKj shows as 1000 kJ.
     */
    public
    double getEnergy() {
        double intensity = this.getIntensity();
        return Math.pow(
                Math.pow(10.0, intensity),
                1.5);
    }

    public
    Date getDate() {
        // Parsed once from the final timeString and then reused by getTimeInMs, the stats getters
        // and sorting by time.
        if (this.date == null)
            this.date = DateManager.getDateFromUtcString(this.getTimeString());
        return this.date;
    }

    public
    String getDdMmmDate(
            @NotNull String format) {
        return DateManager.getDdMmmFromDate(
                format,
                this.getTimeInMs());
    }

    public
    Date getUpdate() {
        // Parsed again on every call, unlike getDate.
        return DateManager.getDateFromUtcString(this.getUpdateString());
    }

    public
    String getStatsDate() {
        if (this.statsDate == null)
            this.statsDate = DateManager.getStringFromDate("yyyy-MM-dd", this.getDate().getTime());
        return this.statsDate;
    }

    public
    String getStatsTime() {
        if (this.statsTime == null)
            this.statsTime = DateManager.getStringFromDate("HH", this.getDate().getTime());
        return this.statsTime;
    }

    public
    boolean isNew() {
        return this.isNew;
    }

    public
    void setNew(
            boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Picks a fixed speed by depth band: under 70 km gives 2, under 300 km gives 8, and deeper
     * gives 13 km/s. Example: depth 150 gives 8.0.
     */
    public
    double getSpeed() {
        double depth = this.getDepthAsVector();
        double speed;
        if (depth < 70)
            speed = 2.0;
        else if (depth < 300.0)
            speed = 8.0;
        else
            speed = 13.0;
        return speed;
    }

    public
    String toCoordinates(
            @NotNull DecimalFormatter decimalFormatter) {
        double latitude = this.getLatitude();
        double longitude = this.getLongitude();
        // Latitude comes first here, the reverse of Geometry.toString.
        String format = "%s | %s";
        return String.format(
                format,
                decimalFormatter.format(latitude),
                decimalFormatter.format(longitude));
    }

    public
    String getIntensity(
            @Nullable DecimalFormatter decimalFormatter) {
        // Without a formatter the raw double text is returned, for example "4.5".
        if (decimalFormatter == null)
            return String.valueOf(this.intensity);
        return decimalFormatter.format(this.intensity);
    }

    public
    String getDistanceInKm(
            @NotNull DecimalFormatter decimalFormatter,
            @Nullable Location location) {
        if (location == null)
            return "N/A";
        return decimalFormatter.format(this.getDistance(location)) + " km";
    }

    public
    String getDistanceInMi(
            @NotNull DecimalFormatter decimalFormatter,
            @Nullable Location location) {
        if (location == null)
            return "N/A";
        // 1.60934 km per mile; 160.934 km shows as 100 mi.
        return decimalFormatter.format(this.getDistance(location) / 1.60934) + " mi";
    }

    public
    String getDepthInKm(
            @NotNull DecimalFormatter decimalFormatter) {
        double depth = this.getDepthAsVector();
        return decimalFormatter.format(depth) + " km";
    }

    public
    String getDepthInMi(
            @NotNull DecimalFormatter decimalFormatter) {
        double depth = this.getDepthAsVector();
        return decimalFormatter.format(depth / 1.60934) + " mi";
    }

    public
    String getEnergyInKj(
            @NotNull DecimalFormatter decimalFormatter) {
        double energy = this.getEnergy();
        // Energy is divided by 1000 before the kJ suffix is added.
        return decimalFormatter.format(energy / 1000.0) + " kJ";
    }

    public
    String getSpeedInKm(
            @NotNull DecimalFormatter decimalFormatter) {
        double speed = this.getSpeed();
        return decimalFormatter.format(speed) + " km/s";
    }

    public
    String getSpeedInMi(
            @NotNull DecimalFormatter decimalFormatter) {
        double speed = this.getSpeed();
        return decimalFormatter.format(speed / 1.60934) + " mi/s";
    }

    /**
     * Writes the fields as query parameters whose keys match both the column names and what the
     * Uri constructor reads. The name goes through getLocationName, so a round trip gives a
     * capitalized name or "N/A". Depth is written as its absolute value.
     */
    @NotNull
    public
    String toUrl() {
        String id = this.getId();
        String intensity = String.valueOf(this.getIntensity());
        String city = this.getLocationName();
        String time = this.getTimeString();
        String update = this.getUpdateString();
        String latitude = String.valueOf(this.getLatitude());
        String longitude = String.valueOf(this.getLongitude());
        String depth = String.valueOf(this.getDepthAsVector());
        String source = this.getSource();
        String url = "https://earthquake.example/";
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        builder.addQueryParameter("id", id);
        builder.addQueryParameter("magnitude", intensity);
        builder.addQueryParameter("place", city);
        builder.addQueryParameter("time", time);
        builder.addQueryParameter("updated", update);
        builder.addQueryParameter("latitude", latitude);
        builder.addQueryParameter("longitude", longitude);
        builder.addQueryParameter("ipo", depth);
        builder.addQueryParameter("provider", source);
        return builder
                .build()
                .toString();
    }

    /**
     * Column names shared by toDdt, toContentValues and the Cursor constructor; a rename must stay
     * consistent across all three.
     */
    public static final String TABLE_NAME = "earthquakes";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_INTENSITY = "magnitude";
    public static final String COLUMN_DEPTH = "ipo";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_LOCATION_NAME = "place";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_UPDATE = "updated";
    public static final String COLUMN_DETAIL = "url";
    public static final String COLUMN_STATS_DATE = "statsdate";
    public static final String COLUMN_STATS_TIME = "statstime";
    public static final String COLUMN_SOURCE = "provider";
    public static final String COLUMN_TIME_MILLS = "time_mills";
}
