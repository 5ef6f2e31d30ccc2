package com.lanbelix;

import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.DecimalFormatter;

import java.util.Calendar;

/**
 * Class used for communication between {@link StatisticsFragmentTask} threads.
 */

public final class StatisticsFragmentTaskContext {

    /**
     * Target descriptors.
     */
    private final int[] types;

    /**
     * Context.
     */
    private final AppActivity appActivity;

    /**
     * The current hour of the day.
     */
    private final int hourOfDay;

    /**
     * Calendar instance, set to seven days ago.
     */
    private final Calendar calendar;

    /**
     * {@link DecimalFormatter} that will format average Strings of points.
     */
    private final DecimalFormatter decimalFormatter;

    /**
     * Constructor
     *
     * @param types       target descriptors
     * @param appActivity {@link AppActivity}
     */
    public StatisticsFragmentTaskContext(
            int[] types,
            AppActivity appActivity) {

        this.types = types;
        this.appActivity = appActivity;

        // Hour of day in 24-hour form, 0 to 23, read once when the context is built. For example,
        // 14:30 gives 14.
        this.hourOfDay = Integer.parseInt(DateManager.getStringFromDate("HH", System.currentTimeMillis()));

        this.calendar = Calendar.getInstance();
        // The calendar is moved back seven days from construction time. Calendar is mutable and
        // this instance is shared, so a caller that changes it affects every later reader.
        this.calendar.add(Calendar.DAY_OF_MONTH, -7);

        this.decimalFormatter = appActivity.createDecimalFormatter();
    }

    public int[] getTypes() {
        return types;
    }

    public AppActivity getAppActivity() {
        return appActivity;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public DecimalFormatter getDecimalFormatter() {
        return decimalFormatter;
    }
}
