/*
 * Builds the data for a set of earthquake charts by querying DatabaseAdapter for today and for the
 * seven days before now. It then attaches formatted maximum labels, and for the average charts
 * minimum labels too, through one shared Formatter. getAll relies on the constructor having
 * created that Formatter and called DatabaseAdapter.getInstance with the context before the static
 * queries run. getAll fills the public Options fields and hoursDay in place and returns the same
 * instance.
 */
package com.talvetor.xhafe.earthquakepro.utils;

import android.content.Context;

import com.talvetor.xhafe.earthquakepro.database.DatabaseAdapter;
import com.talvetor.xhafe.earthquakepro.objects.Options;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;

public class ChartOptions extends Thread {

    /**
     * Holds 24 until getAll replaces it with the current hour of the day, 0 to 23.
     */
    public int hoursDay = 24;
    public Options weekChart, dayChart, monitoringChart, avgWeekChart, avgDayChart, avgDepthWeekChart, avgDepthDayChart;

    public ChartOptions(Context ctx) {
        formatter = new Formatter(ctx);
        DatabaseAdapter.getInstance(ctx);
    }

    private Formatter formatter;

    public ChartOptions getAll() {
        Calendar weekCalendar;
        String dayDateFormatted, weekDateFormatted;

        // get Calendar instance
        weekCalendar = Calendar.getInstance();

        // set the calendar to 7 days ago
        weekCalendar.add(Calendar.DATE, -7);

        // Formatting now with pattern "HH" in the default time zone gives a two-digit hour, so at
        // 09:41 this parses "09" to 9.
        hoursDay = Integer.valueOf(DateManager.getStringFromDate(DateManager.NEW_FORMAT_TIME, System.currentTimeMillis()));

        monitoringChart = DatabaseAdapter.getMonitoringEntries();

        dayDateFormatted = DateManager.getStringFromDate(DateManager.NEW_FORMAT_DATE, System.currentTimeMillis());
        dayChart = DatabaseAdapter.getDayEarthquakes(dayDateFormatted);
        // get the maximum value for this day
        dayChart.maxS = formatter.format(DatabaseAdapter.getMaxMagnitudeForDayOrWeek(dayDateFormatted));

        // Week queries start from the date seven days back, so all week charts share one start
        // date string.
        weekDateFormatted = DateManager.getStringFromDate(DateManager.NEW_FORMAT_DATE, weekCalendar.getTimeInMillis());
        weekChart = DatabaseAdapter.getWeekEarthquakes(weekDateFormatted);
        weekChart.maxS = formatter.format(DatabaseAdapter.getMaxMagnitudeForDayOrWeek(DateManager.getStringFromDate(DateManager.NEW_FORMAT_DATE, weekCalendar.getTimeInMillis())));

        avgDayChart = DatabaseAdapter.getAverageDay(DateManager.getStringFromDate(DateManager.NEW_FORMAT_DATE, System.currentTimeMillis()), true);
        // Average magnitude (true) and average depth (false) charts take both ends of their range
        // from the returned points rather than from a separate query.
        float[] maxMinDay = getMaxMinFromDataSet(avgDayChart.entries);
        avgDayChart.maxS = formatter.format(maxMinDay[0]);
        avgDayChart.minS = formatter.format(maxMinDay[1]);

        avgWeekChart = DatabaseAdapter.getAverageWeek(DateManager.getStringFromDate(DateManager.NEW_FORMAT_DATE, weekCalendar.getTimeInMillis()), true);
        float[] maxMinWeek = getMaxMinFromDataSet(avgWeekChart.entries);
        avgWeekChart.maxS = formatter.format(maxMinWeek[0]);
        avgWeekChart.minS = formatter.format(maxMinWeek[1]);

        avgDepthDayChart = DatabaseAdapter.getAverageDay(DateManager.getStringFromDate(DateManager.NEW_FORMAT_DATE, System.currentTimeMillis()), false);
        float[] maxMinDepthDay = getMaxMinFromDataSet(avgDepthDayChart.entries);
        avgDepthDayChart.maxS = formatter.format(maxMinDepthDay[0]);
        avgDepthDayChart.minS = formatter.format(maxMinDepthDay[1]);

        avgDepthWeekChart = DatabaseAdapter.getAverageWeek(DateManager.getStringFromDate(DateManager.NEW_FORMAT_DATE, weekCalendar.getTimeInMillis()), false);
        float[] maxMinDepthWeek = getMaxMinFromDataSet(avgDepthWeekChart.entries);
        avgDepthWeekChart.maxS = formatter.format(maxMinDepthWeek[0]);
        avgDepthWeekChart.minS = formatter.format(maxMinDepthWeek[1]);

        return this;
    }

    /**
     * Scans the Y values once, and because of the seed values max never drops below 0 and an empty
     * list yields {0, 10000}. For Y values 3.2, 1.5 and 4.0 it returns {4.0, 1.5}.
     */
    private float[] getMaxMinFromDataSet(ArrayList<Entry> entries) {
        float max = 0;
        float min = 10000;
        for (int index = 0; index < entries.size(); index++) {
            if (max <= entries.get(index).getY()) max = entries.get(index).getY();
            if (min >= entries.get(index).getY()) min = entries.get(index).getY();
        }
        return new float[]{max, min};
    }
}
