package com.lanbelix;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Factory Class for {@link StatisticsFragmentViewHolder}s colors.
 */

public final class StatisticsFragmentViewColorFactory {

    /**
     * Creates StatisticsFragmentViewHolder's color.
     *
     * @param viewHolderType the same as view holder type
     * @param context        {@link Context}
     * @return the color of the view holder.
     */
    public static int create(int viewHolderType, Context context) {

        // Day and week charts of the same measure share one color. The scroll callback passes a
        // holder id here, which equals its view type.
        switch (viewHolderType) {
            case StatisticsFragmentViewHolderFactory.TYPE_EVENTS_DAY:
            case StatisticsFragmentViewHolderFactory.TYPE_EVENTS_WEEK:
                return ContextCompat.getColor(context, R.color.chartBlue);
            case StatisticsFragmentViewHolderFactory.TYPE_INTENSITY_DAY:
            case StatisticsFragmentViewHolderFactory.TYPE_INTENSITY_WEEK:
                return ContextCompat.getColor(context, R.color.chartOrange);
            case StatisticsFragmentViewHolderFactory.TYPE_DEPTH_DAY:
            case StatisticsFragmentViewHolderFactory.TYPE_DEPTH_WEEK:
                return ContextCompat.getColor(context, R.color.chartGreen);
            case StatisticsFragmentViewHolderFactory.TYPE_SEISMOGRAPH_DAY:
                return ContextCompat.getColor(context, R.color.chartRed);
            default:
                // Any type not listed throws, so a new view type needs a case here too.
                throw new IllegalArgumentException("Unexpected value: " + viewHolderType);
        }
    }
}
