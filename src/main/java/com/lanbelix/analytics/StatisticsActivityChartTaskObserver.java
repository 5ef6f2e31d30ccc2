package com.lanbelix.analytics;

import com.lanbelix.common.core.ChartOptions;

/**
 * Statistics Activity Chart Task Observer interface
 */
public interface StatisticsActivityChartTaskObserver
{
    /**
     * Both callbacks reach the activity through runOnUiThread.
     */
    void onChartTaskStarted();

    void onChartTaskCompleted( ChartOptions chartOptions );
}
