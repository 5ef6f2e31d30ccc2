/*
 * Static date helpers that parse UTC timestamps in several ISO-like layouts, falling back to epoch
 * milliseconds. They format dates in the device's zone and locale, and switch to a day-and-month
 * form for any day other than today.
 */
package com.lanbelix.common.core;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateManager {

    public static final String DD_MMM = "dd MMM";
    public static final String HH = "HH";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM_DD_T_HH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String YYYY_MM_DD_T_HH_MM_SS_SSSSSS = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";
    public static final String YYYY_MM_DD_T_HH_MM_S_Z = "yyyy-MM-dd'T'HH:mm:s'Z'";

    public static Date getDateFromUtcString(String time) {
        // Init
        final String[] patterns = {YYYY_MM_DD_T_HH_MM_SS_Z, YYYY_MM_DD_T_HH_MM_S_Z, YYYY_MM_DD_T_HH_MM_SS_SSSSSS, YYYY_MM_DD_T_HH_MM_SS};
        final TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // Filter
        for (String format : patterns) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
                formatter.setTimeZone(timeZone);
                // Parsing reads SSSSSS as milliseconds, so fraction digits beyond the third are
                // dropped first.
                return formatter.parse(time.replaceFirst("(\\.\\d{3})\\d+", "$1"));
            } catch (Exception ignored) {
                // Do nothing
            }
        }
        // Else
        return getDateFromMillis(time);
    }

    public static Date getDateFromMillis(String time) {
        long timestamp = Long.parseLong(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.getTime();
    }

    public static String getStringFromDate(String pattern, long date) {
        final Locale locale = Locale.getDefault();
        final TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        formatter.setTimeZone(timeZone);
        return formatter.format(date);
    }

    public static String getStringFromDate(String pattern, Date date) {
        final long time = date.getTime();
        final Locale locale = Locale.getDefault();
        final TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        formatter.setTimeZone(timeZone);
        return formatter.format(time);
    }

    public static String getDdMmmFromDate(String pattern, long millis) {
        // DateUtils.isToday checks against today in the device's zone. With pattern HH, a time
        // from today gives only the hour, such as 14; any other day gives a two-digit day and a
        // short month name.
        if (DateUtils.isToday(millis)) {
            return getStringFromDate(pattern, millis);
        } else {
            return getStringFromDate(DD_MMM, millis);
        }
    }

}
