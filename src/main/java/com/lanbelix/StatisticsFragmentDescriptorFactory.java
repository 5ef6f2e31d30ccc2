/*
 * Turns the activity's loaded earthquakes and the stored seismograph detections into chart
 * descriptors. create picks a builder by chart type. Count and average charts share getDays, which
 * sorts earthquakes into 24 hourly slots for today or 7 daily slots for the week. createCount or
 * createAverage then makes one Entry per slot index. The seismograph chart reads the detections
 * table directly. Each call builds new lists, so descriptors share no state.
 */
package com.lanbelix;

import android.database.Cursor;

import com.github.mikephil.charting.data.Entry;
import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.SeismographEventModel;
import com.lanbelix.common.ioo.EarthquakeStreamActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Factory Class for {@link StatisticsFragmentDescriptor}s.
 */

public final class StatisticsFragmentDescriptorFactory {

    /**
     * Creates the descriptor of a chart.
     *
     * @param type        one of the StatisticsFragmentViewHolderFactory types
     * @param taskContext {@link StatisticsFragmentTaskContext}
     * @return a new {@link StatisticsFragmentDescriptor} instance.
     */
    public static StatisticsFragmentDescriptor create(int type, StatisticsFragmentTaskContext taskContext) {

        // The sizes 24 and 7 match the slot counts that getDays makes for the same today flag.
        switch (type) {
            case StatisticsFragmentViewHolderFactory.TYPE_EVENTS_DAY:
                return createCount(getDays(taskContext, true), 24, taskContext);
            case StatisticsFragmentViewHolderFactory.TYPE_EVENTS_WEEK:
                return createCount(getDays(taskContext, false), 7, taskContext);
            case StatisticsFragmentViewHolderFactory.TYPE_INTENSITY_DAY:
                return createAverage(getDays(taskContext, true), 24, true, taskContext);
            case StatisticsFragmentViewHolderFactory.TYPE_INTENSITY_WEEK:
                return createAverage(getDays(taskContext, false), 7, true, taskContext);
            case StatisticsFragmentViewHolderFactory.TYPE_DEPTH_DAY:
                return createAverage(getDays(taskContext, true), 24, false, taskContext);
            case StatisticsFragmentViewHolderFactory.TYPE_DEPTH_WEEK:
                return createAverage(getDays(taskContext, false), 7, false, taskContext);
            case StatisticsFragmentViewHolderFactory.TYPE_SEISMOGRAPH_DAY:
                return createSeismograph(taskContext);
            default:
                // Any type not listed here is rejected.
                throw new IllegalArgumentException("Unexpected value: " + type);
        }
    }

    /**
     * Slots the listed earthquakes: by hour of today, or by day of the last seven days (slot 6 is
     * today).
     *
     * @return one list of earthquakes per slot.
     */
    private static ArrayList<ArrayList<EarthquakeModel>> getDays(StatisticsFragmentTaskContext taskContext, boolean today) {
        // The cast assumes the task runs in an EarthquakeStreamActivity.
        EarthquakeStreamActivity activity = (EarthquakeStreamActivity) taskContext.getAppActivity();
        ArrayList<EarthquakeModel> earthquakes = activity.getAppActivityContext().getEarthquakes();

        // The seven days after the context's seven-days-ago calendar, as yyyy-MM-dd.
        Calendar calendar = (Calendar) taskContext.getCalendar().clone();
        // With the calendar on day N of a month, the dates run from N+1 to N+7, and Calendar.add
        // carries across month ends.
        String[] dates = new String[7];
        for (int i = 0; i < dates.length; i++) {
            // The day is added before formatting, so the calendar's own day is left out.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dates[i] = DateManager.getStringFromDate(DateManager.YYYY_MM_DD, calendar.getTime());
        }
        List<String> week = Arrays.asList(dates);

        ArrayList<ArrayList<EarthquakeModel>> slots = new ArrayList<>();
        for (int i = 0; i < (today ? 24 : 7); i++) {
            slots.add(new ArrayList<>());
        }

        for (EarthquakeModel earthquake : earthquakes) {
            // Compares the formatted strings; a date outside the seven gives -1 and the earthquake
            // is ignored.
            int day = week.indexOf(earthquake.getStatsDate());
            if (today && day == 6) {
                // The stats time is parsed as the hour, e.g. "14" goes to slot 14, so it must be 0
                // to 23.
                slots.get(Integer.parseInt(earthquake.getStatsTime())).add(earthquake);
            } else if (!today && day != -1) {
                slots.get(day).add(earthquake);
            }
        }
        return slots;
    }

    /**
     * Events per slot, with the highest magnitude.
     */
    private static StatisticsFragmentDescriptor createCount(
            ArrayList<ArrayList<EarthquakeModel>> slots,
            int size,
            StatisticsFragmentTaskContext taskContext) {

        ArrayList<Entry> entries = new ArrayList<>();
        int totalCount = 0;
        // Starts at 0, so with no events, or with only negative magnitudes, the shown maximum is
        // 0.
        double max = 0;
        for (int i = 0; i < size; i++) {
            ArrayList<EarthquakeModel> slot = slots.get(i);
            // For slot sizes 2, 0 and 1, the entries are (0,2), (1,0) and (2,1), and the total is
            // 3.
            entries.add(new Entry(i, slot.size()));
            totalCount += slot.size();
            for (EarthquakeModel earthquake : slot) {
                max = Math.max(max, earthquake.getIntensity());
            }
        }
        DecimalFormatter decimalFormatter = taskContext.getDecimalFormatter();
        return new StatisticsFragmentDescriptor(entries, totalCount, decimalFormatter.format(max), null);
    }

    /**
     * Average magnitude or depth per slot (0 for a slot without events), with the highest and the
     * lowest average.
     */
    private static StatisticsFragmentDescriptor createAverage(
            ArrayList<ArrayList<EarthquakeModel>> slots,
            int size,
            boolean byIntensity,
            StatisticsFragmentTaskContext taskContext) {

        ArrayList<Entry> entries = new ArrayList<>();
        int totalCount = 0;
        float max = 0;
        float min = 0;
        for (int i = 0; i < size; i++) {
            ArrayList<EarthquakeModel> slot = slots.get(i);
            float sum = 0;
            for (EarthquakeModel earthquake : slot) {
                sum += byIntensity ? earthquake.getIntensity() : earthquake.getDepthAsVector();
            }
            // An empty slot is plotted at 0 but is kept out of the bounds.
            float average = slot.isEmpty() ? 0 : sum / slot.size();
            entries.add(new Entry(i, average));
            if (!slot.isEmpty()) {
                // The first slot with events sets both bounds.
                max = totalCount == 0 ? average : Math.max(max, average);
                min = totalCount == 0 ? average : Math.min(min, average);
            }
            // Updated after the bounds check, so totalCount is still 0 while the first non-empty
            // slot is handled.
            totalCount += slot.size();
        }
        DecimalFormatter decimalFormatter = taskContext.getDecimalFormatter();
        return new StatisticsFragmentDescriptor(entries, totalCount,
                decimalFormatter.format(max), decimalFormatter.format(min));
    }

    /**
     * Seismograph detections of today per hour, read from the detections table.
     */
    private static StatisticsFragmentDescriptor createSeismograph(StatisticsFragmentTaskContext taskContext) {
        // Midnight today in the device's time zone; only detections from then on are counted.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Floats, because each count becomes an Entry's y value.
        float[] counts = new float[24];
        // The columns have no declared type, so the text argument is cast to compare as a number.
        String query = String.format("SELECT %s, COUNT(*) FROM %s WHERE %s >= CAST(? AS INTEGER) GROUP BY %s",
                SeismographEventModel.COLUMN_TIME,
                SeismographEventModel.TABLE_NAME,
                SeismographEventModel.COLUMN_TIMESTAMP,
                SeismographEventModel.COLUMN_TIME);
        String[] args = {String.valueOf(calendar.getTimeInMillis())};

        Cursor cursor = taskContext.getAppActivity().getApp().getSqLiteClient()
                .getReadableDatabase()
                .rawQuery(query, args);
        int totalCount = 0;
        while (cursor.moveToNext()) {
            int count = cursor.getInt(1);
            // The time value is truncated to the hour index and the counts are added, so groups
            // whose time values truncate to the same hour merge into one slot.
            counts[(int) cursor.getFloat(0)] += count;
            totalCount += count;
        }
        cursor.close();

        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            entries.add(new Entry(i, counts[i]));
        }
        // This chart has no max or min strings.
        return new StatisticsFragmentDescriptor(entries, totalCount, null, null);
    }
}
