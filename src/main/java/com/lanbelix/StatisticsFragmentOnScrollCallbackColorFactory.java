/*
 * Picks a primary colour for a statistics card from the view type stored as its holder id,
 * resolving the colour from app resources through the given activity. The day and week variants of
 * intensity share one colour, as do those of depth, and the seismograph gets its own.
 */
package com.lanbelix;

import androidx.core.content.ContextCompat;

import com.lanbelix.common.core.AppActivity;

public final class StatisticsFragmentOnScrollCallbackColorFactory {

    public static int create(AppActivity appActivity, StatisticsFragmentItemViewHolder statisticsFragmentItemViewHolder) {
        int viewType = statisticsFragmentItemViewHolder.getId();
        if (StatisticsFragmentItemViewHolderFactory.TYPE_INTENSITY_DAY == viewType || StatisticsFragmentItemViewHolderFactory.TYPE_INTENSITY_WEEK == viewType) {
            return ContextCompat.getColor(appActivity, R.color.orangePrimary);
        } else if (StatisticsFragmentItemViewHolderFactory.TYPE_DEPTH_DAY == viewType || StatisticsFragmentItemViewHolderFactory.TYPE_DEPTH_WEEK == viewType) {
            return ContextCompat.getColor(appActivity, R.color.lightGreenPrimary);
        } else if (StatisticsFragmentItemViewHolderFactory.TYPE_SEISMOGRAPH_DAY == viewType) {
            return ContextCompat.getColor(appActivity, R.color.cyanPrimary);
        } else {
            return ContextCompat.getColor(appActivity, R.color.bluePrimary);
        }
    }
}
