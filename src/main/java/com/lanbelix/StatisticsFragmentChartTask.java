/*
 * Builds ChartOptions for the statistics fragment as a task. onPreExecute and onPostExecute notify
 * the fragment on the UI thread through StatisticsFragmentChartTaskObserver, which the fragment
 * must implement. The result computed in onExecute is held in chartOptions until onPostExecute
 * hands it over.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppFragmentTask;
import com.lanbelix.common.core.ChartOptions;

public class StatisticsFragmentChartTask extends AppFragmentTask {

    //-- attributes --
    protected ChartOptions chartOptions;

    public StatisticsFragmentChartTask(StatisticsFragment appFragment) {
        super(appFragment);
    }

    @Override
    public void onPreExecute() {

        runOnUiThread(() -> ((StatisticsFragmentChartTaskObserver) getAppFragment()).onCreateChartTask());
    }

    @Override
    public void onExecute() {

        chartOptions = new ChartOptions(getAppActivity()).eval();
    }

    @Override
    public void onPostExecute() {

        runOnUiThread(() -> ((StatisticsFragmentChartTaskObserver) getAppFragment()).onCompleteChartTask(chartOptions));
    }
}
