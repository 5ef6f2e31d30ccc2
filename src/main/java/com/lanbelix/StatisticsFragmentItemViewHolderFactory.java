/*
 * Turns a list view type into the matching StatisticsFragmentItemViewHolder subclass. Seven int
 * constants name the chart kinds. create passes the same type on as the holder's id, which
 * StatisticsFragmentOnScrollCallbackColorFactory later reads back to choose a colour.
 */
package com.lanbelix;

import android.view.View;

import androidx.annotation.NonNull;

public final class StatisticsFragmentItemViewHolderFactory {

    public static final int TYPE_SEISMOGRAPH_DAY = 0;
    public static final int TYPE_EVENTS_DAY = 1;
    public static final int TYPE_EVENTS_WEEK = 2;
    public static final int TYPE_INTENSITY_DAY = 3;
    public static final int TYPE_INTENSITY_WEEK = 4;
    public static final int TYPE_DEPTH_DAY = 5;
    public static final int TYPE_DEPTH_WEEK = 6;

    /**
     * Every constant has its own branch and the constants are distinct, so the order of the checks
     * does not matter. For example, 4 builds a StatisticsFragmentWeekIntensityViewHolder whose id
     * is 4.
     */
    public static StatisticsFragmentItemViewHolder create(int viewType, @NonNull View itemView) {
        if (TYPE_EVENTS_DAY == viewType) {
            return new StatisticsFragmentDayCountViewHolder(itemView, viewType);
        } else if (TYPE_EVENTS_WEEK == viewType) {
            return new StatisticsFragmentWeekCountViewHolder(itemView, viewType);
        } else if (TYPE_INTENSITY_DAY == viewType) {
            return new StatisticsFragmentDayIntensityViewHolder(itemView, viewType);
        } else if (TYPE_INTENSITY_WEEK == viewType) {
            return new StatisticsFragmentWeekIntensityViewHolder(itemView, viewType);
        } else if (TYPE_DEPTH_DAY == viewType) {
            return new StatisticsFragmentDayDepthViewHolder(itemView, viewType);
        } else if (TYPE_DEPTH_WEEK == viewType) {
            return new StatisticsFragmentWeekDepthViewHolder(itemView, viewType);
        } else if (TYPE_SEISMOGRAPH_DAY == viewType) {
            return new StatisticsFragmentDaySeismographViewHolder(itemView, viewType);
        }

        // Any type outside 0 to 6 ends up here and throws, rather than returning null.
        throw new IllegalArgumentException("Unexpected value: " + viewType);
    }
}
