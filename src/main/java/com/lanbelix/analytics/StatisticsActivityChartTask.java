/*
 * Loads chart data for StatisticsActivity: onExecute builds and evaluates a ChartOptions from the
 * activity, and the pre and post hooks switch to the UI thread to tell the activity that loading
 * started and to hand over the result.
 */
package com.lanbelix.analytics;

import com.lanbelix.common.core.AppActivityTask;
import com.lanbelix.common.core.ChartOptions;

/**
 * Statistics Activity Chart Task class
 */
public class StatisticsActivityChartTask
        extends AppActivityTask
{
    protected ChartOptions chartOptions;

    public StatisticsActivityChartTask( StatisticsActivity statisticsActivity )
    {
        super(statisticsActivity);
    }

    @Override
    public void onPreExecute()
    {
        this.runOnUiThread(() ->
                           {
                               StatisticsActivity statisticsActivity = ( StatisticsActivity ) this.getAppActivity();
                               statisticsActivity.onChartTaskStarted();
                           });
    }

    @Override
    public void onExecute()
    {
        // The result is stored in a field because the UI-thread runnable in onPostExecute reads it
        // after this method returns.
        this.chartOptions = new ChartOptions(this.getAppActivity()).eval();
    }

    @Override
    public void onPostExecute()
    {
        this.runOnUiThread(() ->
                           {
                               StatisticsActivity statisticsActivity = ( StatisticsActivity ) this.getAppActivity();
                               statisticsActivity.onChartTaskCompleted(this.chartOptions);
                           });
    }
}
