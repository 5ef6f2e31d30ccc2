/*
 * Converts between Date or epoch-millisecond values and text using SimpleDateFormat patterns,
 * parsing in UTC but formatting in the device's default time zone.
 */
package com.talvetor.xhafe.earthquakepro.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateManager {

    public static final String FORMAT_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";
    public static final String FORMAT_DATE2 = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String TIME_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String FORMAT_DATE_SELECTOR = "d MMM, yyyy";
    public static final String NEW_FORMAT_DATE = "yyyy-MM-dd";
    public static final String NEW_FORMAT_TIME = "HH";
    private static final String UTC = "UTC";

    /**
     * Parses utcString as UTC with the given pattern, and text that does not match yields the
     * current time instead of an exception, so a caller cannot tell a failure from now.
     */
    public static Date getDateFromUTCString(String format, String utcString) {
        try {
            final DateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone(UTC));
            return sdf.parse(utcString);
        } catch (ParseException ex) {
            return new Date();
        }
    }

    /**
     * A null date throws inside the try and yields an empty string, while an invalid pattern
     * throws from the SimpleDateFormat constructor, outside the try.
     */
    public static String getStringFromDate(String format, Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getDefault());
        try {
            return formatter.format(date.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getStringFromDate(String format, long ms) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getDefault());
        try {
            return formatter.format(ms);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Today's times use the caller's pattern, and any other day falls back to "dd MMM", a
     * two-digit day followed by a short month name.
     */
    public static String getListDate(String format_date_from_settings, long ms) {
        String dateString;
        if (DateUtils.isToday(ms))
            dateString = DateManager.getStringFromDate(format_date_from_settings, ms);
        else
            dateString = DateManager.getStringFromDate("dd MMM", ms);
        return dateString;
    }
}
