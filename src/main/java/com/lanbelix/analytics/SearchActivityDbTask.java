/*
 * Background task that loads the stored earthquakes and hands them to a SearchActivity through
 * observer callbacks, which it runs on the UI thread.
 */
package com.lanbelix.analytics;

import com.lanbelix.common.core.AppActivityTask;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public class SearchActivityDbTask extends AppActivityTask {

    /**
     * Result list with room for 10000 entries; SearchActivityFilterTask reuses this field as its
     * output.
     */
    protected ArrayList<EarthquakeModel> earthquakes = new ArrayList<>(10000);

    public SearchActivityDbTask(final SearchActivity appActivity) {
        super(appActivity);
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(() -> ((SearchActivityDbTaskObserver) getAppActivity()).onDbTaskStarted());
    }

    @Override
    public void onExecute() {
        earthquakes.addAll(EarthquakeModel.getEarthquakes(getAppActivity()));
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(() -> ((SearchActivityDbTaskObserver) getAppActivity()).onDbTaskCompleted(earthquakes));
    }
}
