/*
 * Holds one seismic event, either filled by Gson from several feeds or built from stored values,
 * and derives display values from it. SerializedName aliases let one class read events whose JSON
 * names the id, magnitude, depth, place or update time differently. The constructor sets the same
 * fields directly. Distance from a point, coordinate precision, energy, wave speed, severity label
 * and marker colour are all recomputed on each call from mag, ipo, lat and lon rather than stored.
 * The comparators in this program sort by getMag, getDistance and the time string parsed with
 * getDateFormat.
 */
package com.talvetor.xhafe.earthquakepro.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.DateManager;
import com.talvetor.xhafe.earthquakepro.controllers.Formatter;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Earthquake implements Serializable {

    /**
     * Gson reads the id from whichever of these keys a feed uses. If several are present, the one
     * processed last wins.
     */
    @SerializedName(value = "code", alternate = {"unid", "eventId", "publicID"})
    private String id;
    @SerializedName(value = "mag", alternate = "magnitude")
    private double mag;
    /**
     * Depth may arrive negative. getIpo returns its absolute value, so every derived depth figure
     * is non-negative.
     */
    @SerializedName(value = "ipo", alternate = "depth")
    private double ipo;
    /**
     * These have no annotation, so with default Gson naming they are filled only from keys named
     * exactly lat and lon.
     */
    private double lat;
    private double lon;
    @SerializedName(value = "place", alternate = {"flynn_region", "locality"})
    private String place;
    private String statsDate;
    private String statsTime;
    /**
     * Raw time text. The date comparators parse it with dateFormat, so the two must agree.
     */
    @SerializedName("time")
    private String timeString;
    /**
     * Numeric time handed to DateManager.getListDate. It is set from the constructor's dateMills
     * argument, or by Gson only under its own field name.
     */
    private long timeMills;
    /**
     * Text of the last update. updateMills is a separate field and is not derived from it.
     */
    @SerializedName(value = "updated", alternate = "lastupdate")
    private String updateTime;
    /**
     * Never set by the constructor, so it stays 0 unless setUpdateMills or Gson supplies it.
     */
    private long updateMills;
    @SerializedName("detail")
    private String detailURL;
    @SerializedName("provider")
    private String provider;
    /**
     * SimpleDateFormat pattern for timeString. The date comparators read it from their first
     * argument only.
     */
    private String dateFormat;

    private boolean isNew = false;

    public Earthquake(String id,
                      double magnitude,
                      double ipocenter,
                      double latitude,
                      double longitude,
                      String place,
                      String timeString,
                      String updateTime,
                      String detailURL,
                      String statsDate,
                      String statsTime,
                      String provider,
                      String dateFormat,
                      long dateMills) {

        // updateMills is left at 0 and isNew at false, while dateMills ends up in timeMills.
        this.id = id;
        this.mag = magnitude;
        this.ipo = ipocenter;
        this.lat = latitude;
        this.lon = longitude;
        this.place = place;
        this.timeString = timeString;
        this.updateTime = updateTime;
        this.detailURL = detailURL;
        this.statsDate = statsDate;
        this.statsTime = statsTime;
        this.provider = provider;
        this.dateFormat = dateFormat;
        this.timeMills = dateMills;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
     * Matches a provider code exactly and case-sensitively, so "USGS" gets a full name while
     * "usgs" or an unknown code returns null.
     */
    public static String getProviderName(String symbol) {
        // A null symbol makes this String switch throw NullPointerException.
        switch (symbol) {
            case "INGV":
                return "National Institute of Geophysics and Volcanology in Italy (INGV)";

            case "USGS":
                return "United States Geological Survey (USGS)";

            case "GeoNet":
                return "Geological Hazard Information for New Zealand (GeoNet)";

            case "IRIS":
                return "Incorporated Research Institutions for Seismology (IRIS)";

            case "EMSC":
                return "European Mediterranean Seismological Centre (EMSC)";

            default:
                return null;
        }
    }

    public double getMag() {
        return mag;
    }

    public String getMagnitude(Formatter formatter) {
        // Without a formatter, plain String.valueOf is used, so 4.0 prints as "4.0".
        if (formatter != null) {
            return formatter.format(mag);
        } else {
            return String.valueOf(mag);
        }
    }

    public void setMagnitude(double magnitude) {
        this.mag = magnitude;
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

    public void setLat(double latitude) {
        this.lat = latitude;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double longitude) {
        this.lon = longitude;
    }

    public double getDMIN() {
        // Computed from the printed digits of lat and lon on every call. No precision value is
        // stored in this object.
        return calcDMIN(lat, lon);
    }

    public String getDminM(Formatter formatter) {
        return formatter.format(calcDMIN(lat, lon)) + " m";
    }

    public String getDminFT(Formatter formatter) {
        // Dividing metres by 0.3048 gives feet.
        return formatter.format(calcDMIN(lat, lon) / 0.3048) + " ft";
    }

    public double getIpo() {
        // Absolute value, so a depth of -10 reads as 10.
        return Math.abs(ipo);
    }

    public void setIpo(double ipocenter) {
        this.ipo = ipocenter;
    }

    public String getIpoKM(Formatter formatter) {
        return formatter.format(getIpo()) + " km";
    }

    public String getIpoMI(Formatter formatter) {
        // Dividing kilometres by 1.60934 gives miles. The same factor converts distance and speed
        // below.
        return formatter.format(getIpo() / 1.60934) + " mi";
    }

    public String getListTime(String format) {
        // Formats timeMills rather than timeString, so the result depends on the numeric time
        // having been set.
        return DateManager.getListDate(format, timeMills);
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

    public String getClassification(Context context) {
        // Bands are closed below and open above: 3.9 is minor, 4.0 light, 6.99 strong, and 8.0 or
        // more great. A NaN magnitude fails every test and falls through to great.
        if (mag < 4) {
            return context.getString(R.string.minor);
        } else if (mag < 5) {
            return context.getString(R.string.light);
        } else if (mag < 6) {
            return context.getString(R.string.moderate);
        } else if (mag < 7) {
            return context.getString(R.string.strong);
        } else if (mag < 8) {
            return context.getString(R.string.major);
        } else {
            return context.getString(R.string.great);
        }
    }

    /**
     * @param location contains the coordinates between calculate
     *                 the distance
     * @return the distance between the current position of user
     * and the earthquake, once is calculated returns the value
     * in kilometers
     */
    public double getDistance(Location location) {
        // Divides the Geometry result by 1000 to return kilometres, which the comparators and unit
        // strings rely on. A null location throws here, whereas getDistanceKm checks for it first.
        return Geometry.distanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), lat, lon, 0, 0) / 1000;
    }

    public double getDistance(double latitude, double longitude) {
        // Same computation as the Location overload, for a raw latitude and longitude.
        return Geometry.distanceBetweenTwoPoints(latitude, longitude, lat, lon, 0, 0) / 1000;
    }

    public String getDistanceKm(Formatter formatter, Location location) {
        // A null location yields null instead of text, so callers must handle a missing position.
        if (location == null) return null;
        return formatter.format(getDistance(location)) + " km";
    }

    public String getDistanceMi(Formatter formatter, Location location) {
        if (location == null) return null;
        return formatter.format(getDistance(location) / 1.60934) + " mi";
    }

    public double getEnergy() {
        // Computes (10^mag)^1.5, which equals 10^(1.5·mag). Magnitude 4 gives 10^6 and magnitude 6
        // gives 10^9, so each whole step multiplies the result by about 31.6.
        return Math.pow(Math.pow(10.0, getMag()), 1.5);
    }

    public String getEnergyInKiloJoule(Formatter formatter) {
        // Divides by 1000 before the kJ label, so magnitude 4 becomes 1000 before formatting.
        return formatter.format(getEnergy() / 1000.0) + " kJ";
    }

    public double getPropagationVelocity() {
        // Depth bands in km use the absolute depth: under 70 gives 2, 70 up to 300 gives 8, and
        // 300 or deeper gives 13. For example, depth -120 reads as 120 and yields 8.
        if (getIpo() < 70.0) return 2;
        if (getIpo() < 300.0) return 8;
        return 13;
    }

    public String getPropagationVelocityInKm(Formatter formatter) {
        return formatter.format(getPropagationVelocity()) + " km/s";
    }

    public String getPropagationSpeedInMi(Formatter formatter) {
        return formatter.format(getPropagationVelocity() / 1.60934) + " mi/s";
    }

    /**
     * @return formatted coordinates
     */
    public String getCoordinates() {
        // Uses Double's default text without rounding, so 42.5 and 13.25 print as "42.5 | 13.25".
        return String.format("%s | %s", lat, lon);
    }

    /**
     * @return the resource id of theme according to the magnitude
     */
    public int getThemeResourceFromMagnitude() {
        return ResourceManager.getThemeResourceFromValue(getMag());
    }

    public BitmapDescriptor getMarkerIcon() {
        // Thresholds are tested from the highest down, so 5.5 stops at red. Anything below 3,
        // negatives included, falls through to green.
        if (mag >= 6)
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET);

        if (mag >= 5)
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

        if (mag >= 4)
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);

        if (mag >= 3)
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);

        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
    }

    public Bitmap getMarkerIcon(Context context) {
        // Uses the same magnitude bands as the map-marker overload, but decodes a new Bitmap from
        // resources on every call.
        if (mag >= 6)
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_globe_marker_purple);

        if (mag >= 5)
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_globe_marker_red);

        if (mag >= 4)
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_globe_marker_orange);

        if (mag >= 3)
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_globe_marker_yellow);

        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_globe_marker_green);
    }

    /**
     * @return the resource id of color resource according to the magnitude
     */
    public Drawable getColorResourceFromMagnitude(Context context) {
        return ResourceManager.getColorResourceFromNumber(context, getMag());
    }

    /**
     * @return the precision of the coordinates in meters, based on the
     * larger number of decimal digits of latitude and longitude
     */
    public static double calcDMIN(double lat, double lon) {
        // Counts the digits after the point in each coordinate's Double.toString and keeps the
        // larger count. With lat 42.35 (2 digits) and lon 13.4 (1 digit), 2 is used, giving 111.32
        // / 100 * 1000 = 1113.2 metres.
        double decimalPoints = 0;

        try {
            // A whole-number coordinate such as 42.0 still prints one digit after the point, so it
            // counts as 1.
            String latString = Double.toString(Math.abs(lat));
            decimalPoints = latString.length() - latString.indexOf('.') - 1;

            String lonString = Double.toString(Math.abs(lon));
            int decimalPointsLon = lonString.length() - lonString.indexOf('.') - 1;
            if (decimalPointsLon > decimalPoints) decimalPoints = decimalPointsLon;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 111.32 km per degree
        return 111.32 / Math.pow(10, decimalPoints) * 1000;

    }

}
