/*
 * Holds one earthquake record that Gson can fill from differently shaped feeds, because
 * SerializedName alternates let keys such as code, unid, eventId and publicID land in the same
 * field. It implements Parcelable so instances can be passed in Intents and Bundles. writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order. Static helpers
 * give a distance precision in meters from coordinate decimal places, a surface-plus-height
 * distance between two points, and a localized magnitude label.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.talvetor.xhafe.earthquakepro.R;
import com.google.gson.annotations.SerializedName;

public class Earthquake implements Parcelable {
    /**
     * isNew, distanceFromUser, updateMills and listTime are not parcelled, so a copy rebuilt from
     * a Parcel has false, null, 0 and null for them.
     */
    public boolean isNew = false;
    public String distanceFromUser;
    public long timeMills;
    public long updateMills;
    public String dateFormat;
    public String statsTime;
    public String statsDate;
    public String listTime;

    /**
     * The first name is used when writing JSON. When reading, any listed name is accepted, and if
     * several are present the last one read wins.
     */
    @SerializedName(value = "code", alternate = {"unid", "eventId", "publicID"})
    public String id;
    @SerializedName(value = "mag", alternate = "magnitude")
    public double mag;
    public String mag_string;
    /**
     * Depth arrives under ipo or depth and is kept as a string, not a number.
     */
    @SerializedName(value = "ipo", alternate = "depth")
    public String ipo;
    public double lat;
    public double lon;
    @SerializedName(value = "place" , alternate = {"flynn_region", "locality"})
    public String place;
    @SerializedName("time")
    public String timeString;
    @SerializedName(value = "updated", alternate = "lastupdate")
    public String updateTime;
    @SerializedName("dmin")
    public String dmin;
    @SerializedName("detail")
    public String detailURL;
    public String provider;

    /**
     * Reads must follow writeToParcel's order exactly, because Parcel values carry no names and
     * one mismatch shifts every later field.
     */
    private Earthquake(Parcel in) {
        id = in.readString();
        mag = in.readDouble();
        mag_string = in.readString();
        ipo = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        place = in.readString();
        timeString = in.readString();
        updateTime = in.readString();
        dmin = in.readString();
        detailURL = in.readString();
        statsDate = in.readString();
        statsTime = in.readString();
        provider = in.readString();
        dateFormat = in.readString();
        timeMills = in.readLong();
    }

    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild single
     * objects and arrays from a Parcel.
     */
    public static final Creator<Earthquake> CREATOR = new Creator<Earthquake>() {
        @Override
        public Earthquake createFromParcel(Parcel in) {
            return new Earthquake(in);
        }

        @Override
        public Earthquake[] newArray(int size) {
            return new Earthquake[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is string, double, two strings, two doubles, nine strings, then a long, and
     * the private constructor relies on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(mag);
        dest.writeString(mag_string);
        dest.writeString(ipo);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(place);
        dest.writeString(timeString);
        dest.writeString(updateTime);
        dest.writeString(dmin);
        dest.writeString(detailURL);
        dest.writeString(statsDate);
        dest.writeString(statsTime);
        dest.writeString(provider);
        dest.writeString(dateFormat);
        dest.writeLong(timeMills);
    }

    /**
     * Ignores the dmin string field and derives the value from this event's own lat and lon.
     */
    public double getDMIN() {
      return calcDMIN(lat, lon);
    }

    /**
     * Returns the ground length in meters of one step in the last decimal place of the more
     * precise coordinate. Example: lat 35.12 and lon -117.5 have 2 and 1 decimals, so 2 wins and
     * the result is 111.32/100*1000 = 1113.2 m. Whole numbers print as "10.0", which counts as one
     * decimal and gives 11132 m.
     */
    public static double calcDMIN(double lat, double lon) {
        int decimalPlaces = 0;

        try {
            String input = Double.toString(Math.abs(lat));
            int integerPlaces = input.indexOf('.');
            decimalPlaces = input.length() - integerPlaces - 1;

            input = Double.toString(Math.abs(lon));
            integerPlaces = input.indexOf('.');

            // Keeps the larger of the two decimal counts.
            if ((input.length() - integerPlaces - 1) > decimalPlaces) {
                decimalPlaces = input.length() - integerPlaces - 1;
            }

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        // Divides 111.32 km, the length of one degree, by 10^decimals to get kilometers per last
        // digit. The multiplication by 1000 below turns this into meters.
        double precissionFactor = 111.32000000 / Math.pow(10, decimalPlaces);

        return precissionFactor*1000;
    }

    /**
     * Computes the haversine great-circle distance in meters on a sphere of radius 6371 km. It
     * then combines that with the elevation difference el1 - el2 by Pythagoras, so elevations must
     * be in meters. Example: points one degree of latitude apart at equal height give about 111195
     * m.
     */
    public static double  distanceBetweenTwoPoints(double lat1, double lng1, double lat2, double lng2, double el1, double el2) {

        final int R = 6371; // Radius of the earth
        Double latDistance = Math.toRadians(lat2 - lat1);
        Double lonDistance = Math.toRadians(lng2 - lng1);
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        // c is the central angle in radians; atan2 stays numerically stable when a is near 0 or 1.
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        Double distance = R * c * 1000; // convert to meters

        double height = el1 - el2;

        // Treats surface distance and height difference as perpendicular legs: 3000 m apart with a
        // 4000 m height gap gives 5000 m.
        distance = Math.pow(distance, 2) + Math.pow(height, 2);
        return Math.sqrt(distance);
    }

    /**
     * Maps magnitude to a localized label in one-unit bands: below 4 is minor, [4,5) light, [5,6)
     * moderate, [6,7) strong, [7,8) major, and 8 or more great. For example, 4.99 is light and 5.0
     * is moderate. NaN fails every comparison and ends up as great.
     */
    @NonNull
    public static String getClassification(Context context, double magnitude) {
        String classification;

        if (magnitude < 4.0) {
            classification = context.getString(R.string.minor);
        } else if (magnitude >= 4.0 && magnitude < 5.0) {
            classification = context.getString(R.string.light);
        } else if (magnitude >= 5.0 && magnitude < 6.0) {
            classification = context.getString(R.string.moderate);
        } else if (magnitude >= 6.0 && magnitude < 7.0) {
            classification = context.getString(R.string.strong);
        } else if (magnitude >= 7.0 && magnitude < 8.0) {
            classification = context.getString(R.string.major);
        } else {
            classification = context.getString(R.string.great);
        }

        return classification;
    }

    /**
     * Parameter names follow the feed keys while the fields keep their own names, for example
     * depth goes to ipo and locality to place. The fields that are not parcelled keep their
     * defaults.
     */
    public Earthquake(
            String code, double magnitude, String magnitude_string, String depth, double latitude, double longitude,
            String locality, String time, String lastUpdate, String dmin, String detail, String statsDate, String statsTime,
            String provider, String dateFormat, long timeMills) {
        this.id = code;
        this.mag = magnitude;
        this.mag_string = magnitude_string;
        this.ipo = depth;
        this.lat = latitude;
        this.lon = longitude;
        this.place = locality;
        this.timeString = time;
        this.updateTime = lastUpdate;
        this.dmin = dmin;
        this.detailURL = detail;
        this.statsDate = statsDate;
        this.statsTime = statsTime;
        this.provider = provider;
        this.dateFormat = dateFormat;
        this.timeMills = timeMills;
    }
}
