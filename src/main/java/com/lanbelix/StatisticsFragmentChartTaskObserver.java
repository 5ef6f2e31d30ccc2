/*
 * Callbacks a statistics fragment receives when a chart task starts and when its options are
 * ready.
 */
package com.lanbelix;

import com.lanbelix.common.core.ChartOptions;

public interface StatisticsFragmentChartTaskObserver {
    void onCreateChartTask();
    void onCompleteChartTask(ChartOptions chartOptions);
}
