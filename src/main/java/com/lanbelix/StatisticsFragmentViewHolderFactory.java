package com.lanbelix;

import android.view.View;

/**
 * Factory Class for {@link StatisticsFragmentViewHolder}s.
 */

public final class StatisticsFragmentViewHolderFactory {

    /**
     * ViewHolder type that identifies DayCount.
     */
    public static final int TYPE_EVENTS_DAY = 1;

    /**
     * ViewHolder type that identifies WeekCount.
     */
    public static final int TYPE_EVENTS_WEEK = 2;

    /**
     * ViewHolder type that identifies DayIntensity.
     */
    public static final int TYPE_INTENSITY_DAY = 3;

    /**
     * ViewHolder type that identifies WeekIntensity.
     */
    public static final int TYPE_INTENSITY_WEEK = 4;

    /**
     * ViewHolder type that identifies DayDepth.
     */
    public static final int TYPE_DEPTH_DAY = 5;

    /**
     * ViewHolder type that identifies WeekDepth.
     */
    public static final int TYPE_DEPTH_WEEK = 6;

    /**
     * ViewHolder type that identifies SeismographDay.
     */
    public static final int TYPE_SEISMOGRAPH_DAY = 0;

    /**
     * Creates a view holder of the given type.
     *
     * @param viewHolderType type of ViewHolder to create
     * @param itemView       {@link View}
     * @return a new {@link StatisticsFragmentViewHolder} instance.
     */
    public static StatisticsFragmentViewHolder create(int viewHolderType, View itemView) {

        // The type is also passed as the holder id, so getId returns the same constant used as the
        // descriptor key and the color key.
        switch (viewHolderType) {
            case TYPE_EVENTS_DAY:
                return new StatisticsFragmentDayCountViewHolder(itemView, viewHolderType);
            case TYPE_EVENTS_WEEK:
                return new StatisticsFragmentWeekCountViewHolder(itemView, viewHolderType);
            case TYPE_INTENSITY_DAY:
                return new StatisticsFragmentDayIntensityViewHolder(itemView, viewHolderType);
            case TYPE_INTENSITY_WEEK:
                return new StatisticsFragmentWeekIntensityViewHolder(itemView, viewHolderType);
            case TYPE_DEPTH_DAY:
                return new StatisticsFragmentDayDepthViewHolder(itemView, viewHolderType);
            case TYPE_DEPTH_WEEK:
                return new StatisticsFragmentWeekDepthViewHolder(itemView, viewHolderType);
            // Seismograph is type 0, so 0 is a valid type here and not an unset default.
            case TYPE_SEISMOGRAPH_DAY:
                return new StatisticsFragmentDaySeismographViewHolder(itemView, viewHolderType);
            default:
                // Unknown types throw instead of returning null. A new type needs a case here, in
                // StatisticsFragmentViewColorFactory and in the type list of
                // StatisticsFragmentTask.
                throw new IllegalArgumentException("Unexpected value: " + viewHolderType);
        }
    }
}
