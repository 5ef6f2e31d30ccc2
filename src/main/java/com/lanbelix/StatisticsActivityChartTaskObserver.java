package com.lanbelix;

import com.lanbelix.common.core.ChartOptions;

/**
 * Callbacks StatisticsActivity receives from its chart task, both run on the UI thread.
 */
public interface StatisticsActivityChartTaskObserver {

    /**
     * called before the chart task runs
     *
     */
    void onCreateChartTask();

    /**
     * called after the chart task completes
     *
     * @param chartOptions evaluated ChartOptions
     */
    void onCompleteChartTask(ChartOptions chartOptions);
}
