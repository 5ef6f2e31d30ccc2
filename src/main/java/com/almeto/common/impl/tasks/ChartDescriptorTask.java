/*
 * Gathers the data behind a set of charts in one pass. getAll queries Detection and Earthquake for
 * an hourly detection count, the current day's and past week's events, and day and week averages
 * for two series. It then fills each Options with formatted max labels, plus min labels for the
 * averages. Results stay in fields read through the getters, so those return null until getAll has
 * run. Although the class extends Thread, it has no run override: getAll does all the work on
 * whichever thread calls it and returns this for chaining.
 */
package com.almeto.common.impl.tasks;

import android.content.Context;

import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.Formatter;
import com.almeto.common.impl.models.Detection;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.Options;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;

public class ChartDescriptorTask extends Thread {

    public static final boolean TAP_ENABLED = true;
    public static final boolean DRAG_ENABLED = false;
    public static final boolean AXIS_ENABLED = true;
    public static final int BORDER_COLOR = 255;

    public static final float TEXT_SIZE = 12;
    public static final boolean DRAW_AXIS_LINE = false;

    public static final float GRID_WIDTH = 1f;
    public static final boolean DRAW_GRID_BACKGROUND = true;
    public static final int GRID_BACKGROUND_COLOR = 128;

    public static final boolean DRAW_MARKERS = true;
    public static final boolean DRAW_LABELS = true;


    private final Context context;
    /**
     * Stays 24 until getAll replaces it with the current hour of day parsed from the "HH" pattern,
     * so afterwards it holds 0 to 23.
     */
    private int hoursDay =24;
    private Options monitoringChart;
    private Options dayChart;
    private Options weekChart;
    private Options avgDayChart;
    private Options avgWeekChart;
    private Options avgDepthDayChart;
    private Options avgDepthWeekChart;
    private Formatter formatter;

    public ChartDescriptorTask(Context context) {
        this.context = context;
        // The Formatter renders every max/min label in getAll; replacing it through setFormatter
        // before getAll changes how those labels read.
        formatter = new Formatter(context);
    }

    public int getHoursDay() {
        return hoursDay;
    }

    public void setHoursDay(int hoursDay) {
        this.hoursDay = hoursDay;
    }

    public Options getMonitoringChart() {
        return monitoringChart;
    }

    public void setMonitoringChart(Options monitoringChart) {
        this.monitoringChart = monitoringChart;
    }

    public Options getDayChart() {
        return dayChart;
    }

    public void setDayChart(Options dayChart) {
        this.dayChart = dayChart;
    }

    public Options getWeekChart() {
        return weekChart;
    }

    public void setWeekChart(Options weekChart) {
        this.weekChart = weekChart;
    }

    public Options getAvgDayChart() {
        return avgDayChart;
    }

    public void setAvgDayChart(Options avgDayChart) {
        this.avgDayChart = avgDayChart;
    }

    public Options getAvgWeekChart() {
        return avgWeekChart;
    }

    public void setAvgWeekChart(Options avgWeekChart) {
        this.avgWeekChart = avgWeekChart;
    }

    public Options getAvgDepthDayChart() {
        return avgDepthDayChart;
    }

    public void setAvgDepthDayChart(Options avgDepthDayChart) {
        this.avgDepthDayChart = avgDepthDayChart;
    }

    public Options getAvgDepthWeekChart() {
        return avgDepthWeekChart;
    }

    public void setAvgDepthWeekChart(Options avgDepthWeekChart) {
        this.avgDepthWeekChart = avgDepthWeekChart;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    public ChartDescriptorTask getAll() {
        // Set seven days back once and reused unchanged as the start date of every week query
        // below.
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);

        hoursDay = Integer.parseInt(DateManager.getStringFromDate("HH", System.currentTimeMillis()));
        this.monitoringChart = Detection.getHourlyDetectionCount(context);

        String date = DateManager.getStringFromDate("yyyy-MM-dd", System.currentTimeMillis());
        dayChart =  Earthquake.getDayEarthquakes(context, date);
        // The day and week max labels come from a separate max-magnitude query for the same date,
        // not from the chart's own entries.
        dayChart.setMaxS(formatter.format(Earthquake.getMaxMagnitudeForDayOrWeek(context, date)));

        date = DateManager.getStringFromDate("yyyy-MM-dd", calendar.getTimeInMillis());
        this.weekChart = Earthquake.getWeekEarthquakes(context, date);
        weekChart.setMaxS(formatter.format(Earthquake.getMaxMagnitudeForDayOrWeek(context, date)));

        date = DateManager.getStringFromDate("yyyy-MM-dd", System.currentTimeMillis());
        // The flag picks which averaged series is built: the avg fields pass true, the avgDepth
        // fields pass false. Their labels are computed from the returned entries rather than from
        // another query.
        this.avgDayChart = Earthquake.getAverageDay(context,date, true);
        // Index 0 holds the max and index 1 the min, matching the setMaxS and setMinS calls that
        // follow.
        final float[] avgDayData = this.getMaxMinFromDataSet(avgDayChart.getEntries());
        avgDayChart.setMaxS(formatter.format(avgDayData[0]));
        avgDayChart.setMinS(formatter.format(avgDayData[1]));

        date = DateManager.getStringFromDate("yyyy-MM-dd", calendar.getTimeInMillis());
        this.avgWeekChart = Earthquake.getAverageWeek(context,date,true);
        final float[] avgWeekData = this.getMaxMinFromDataSet(avgWeekChart.getEntries());
        avgWeekChart.setMaxS(formatter.format(avgWeekData[0]));
        avgWeekChart.setMinS(formatter.format(avgWeekData[1]));

        date = DateManager.getStringFromDate("yyyy-MM-dd", System.currentTimeMillis());
        this.avgDepthDayChart = Earthquake.getAverageDay(context, date, false);
        final float[] averageDepthDayData= this.getMaxMinFromDataSet(avgDepthDayChart.getEntries());
        avgDepthDayChart.setMaxS(formatter.format(averageDepthDayData[0]));
        avgDepthDayChart.setMinS(formatter.format(averageDepthDayData[1]));

        date = DateManager.getStringFromDate("yyyy-MM-dd", calendar.getTimeInMillis());
        this.avgDepthWeekChart  = Earthquake.getAverageWeek(context, date, false);
        final float[] averageDepthWeekData= this.getMaxMinFromDataSet(avgDepthWeekChart.getEntries());
        avgDepthWeekChart.setMaxS(formatter.format(averageDepthWeekData[0]));
        avgDepthWeekChart.setMinS(formatter.format(averageDepthWeekData[1]));

        return this;
    }

    // Returns {max, min} of the entries' Y values.
    private float[] getMaxMinFromDataSet(ArrayList<Entry> entries) {
        // Starting at 0 and 10000 means an empty list yields {0, 10000}, the max never drops below
        // 0 and the min never rises above 10000. Example: Y values 3.1, 4.7, 2.2 give {4.7, 2.2}.
        // Using <= and >= only lets an equal value replace itself, which changes nothing.
        float max = 0;
        float min = 10000;
        for (int i = 0; i < entries.size(); i++){
            if (max <= entries.get(i).getY()){
                max=  entries.get(i).getY();
            }
            if (min >= entries.get(i).getY()){
                min=  entries.get(i).getY();
            }
        }
        return new float[]{max,min};
    }
}
