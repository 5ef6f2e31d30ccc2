/*
 * Builds chart options for the statistics activity. The pre- and post-execute steps call the
 * activity on the UI thread, and onExecute evaluates a new ChartOptions, which is kept in a field
 * until onPostExecute hands it to onCompleteChartTask.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppActivityTask;
import com.lanbelix.common.core.ChartOptions;

public class StatisticsActivityChartTask extends AppActivityTask {

    protected ChartOptions chartOptions;

    public StatisticsActivityChartTask(StatisticsActivity statisticsActivity) {
        super(statisticsActivity);
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(() -> ((StatisticsActivity) getAppActivity()).onCreateChartTask());
    }

    @Override
    public void onExecute() {
        chartOptions = new ChartOptions(getAppActivity()).eval();
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(() -> ((StatisticsActivity) getAppActivity()).onCompleteChartTask(chartOptions));
    }
}
