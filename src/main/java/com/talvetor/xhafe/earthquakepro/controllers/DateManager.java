/*
 * Parses timestamp strings into Dates and formats epoch times back into text for display. Input is
 * read as UTC, while output uses the device's default time zone; the default locale applies to
 * both. The six-fraction-digit pattern is handled by hand, because SimpleDateFormat reads S as a
 * count of milliseconds and not as a decimal fraction.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.content.Context;
import android.text.format.DateUtils;

import com.talvetor.xhafe.earthquakepro.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateManager {

    /**
     * Never given to SimpleDateFormat; getDateFromUTCString sends it to parseWithMicroseconds.
     */
    public static final String FORMAT_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";
    public static final String FORMAT_DATE2 = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String TIME_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String NEW_FORMAT_DATE = "yyyy-MM-dd";
    public static final String NEW_FORMAT_TIME = "HH";
    public static final String FORMAT_DATE_SELECTOR = "d MMM, yyyy";
    private static final String UTC = "UTC";


    /**
     * Any parse failure returns the current time instead of throwing, so a bad string quietly
     * becomes "now".
     */
    public static Date getDateFromUTCString(String dateFormat, String dateString) {
        try {
            if (FORMAT_DATE.equals(dateFormat)) {
                return parseWithMicroseconds(dateString);
            }
            DateFormat sdfInput = new SimpleDateFormat(dateFormat, Locale.getDefault());
            sdfInput.setTimeZone(TimeZone.getTimeZone(UTC));
            return sdfInput.parse(dateString);
        } catch (ParseException exception) {
            return new Date();
        }
    }

    /**
     * Parses up to the seconds with FORMAT_DATE2, which stops there, then adds the fraction as
     * milliseconds. A missing dot, or a dot with no digits after it, throws a ParseException that
     * the caller turns into the current time.
     */
    private static Date parseWithMicroseconds(String dateString) throws ParseException {
        DateFormat sdfInput = new SimpleDateFormat(FORMAT_DATE2, Locale.getDefault());
        sdfInput.setTimeZone(TimeZone.getTimeZone(UTC));
        Date date = sdfInput.parse(dateString);
        int dot = dateString.indexOf('.');
        int end = dot + 1;
        while (dot >= 0 && end < dateString.length() && Character.isDigit(dateString.charAt(end))) {
            end++;
        }
        if (dot < 0 || end == dot + 1) {
            throw new ParseException(dateString, Math.max(dot, 0));
        }
        // Keeps at most three fraction digits and pads with zeros on the right: ".5" becomes "500"
        // (500 ms) and ".123456" becomes "123".
        String millis = (dateString.substring(dot + 1, Math.min(end, dot + 4)) + "000").substring(0, 3);
        return new Date(date.getTime() + Integer.parseInt(millis));
    }

    /**
     * An error while formatting gives "" instead of an exception.
     */
    public static String getStringFromDate(String dateFormat, long date) {
        SimpleDateFormat sdfInput = new SimpleDateFormat(dateFormat, Locale.getDefault());
        sdfInput.setTimeZone(TimeZone.getDefault());
        try {
            return sdfInput.format(date);
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * A null date throws inside the try, so it also gives "".
     */
    public static String getStringFromDate(String dateFormat, Date date) {
        SimpleDateFormat sdfInput = new SimpleDateFormat(dateFormat, Locale.getDefault());
        sdfInput.setTimeZone(TimeZone.getDefault());
        try {
            return sdfInput.format(date.getTime());
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * A time from today uses the caller's pattern; any other day shows only the day and short
     * month.
     */
    public static String getListDate(String dateFormat, long date) {
        if (DateUtils.isToday(date)) {
            return getStringFromDate(dateFormat, date);
        } else {
            return getStringFromDate("dd MMM", date);
        }
    }

    /**
     * Counts whole 24-hour periods, rounded down, not calendar days. 23 hours ago gives 0, shown
     * as today; 30 hours gives 1, yesterday; 50 hours gives "2 days ago". An event late yesterday
     * but less than 24 hours old is labelled today.
     */
    public static String getUpdateTime(Context context, long time, String dateFormat){
        String result = "";
        long diff = System.currentTimeMillis() - time;
        long days = diff / (1000 * 60 * 60 * 24);
        if (days < 1){
            result = String.format(context.getString(R.string.today_at_x), getStringFromDate(dateFormat, time));
        } else if (days == 1){
            result= String.format(context.getString(R.string.yesterday_at_x), getStringFromDate(dateFormat, time));
        } else {
            result = String.format("%s %s", days, context.getString(R.string.days_ago));
        }
        return result;
    }

}
