package com.lanbelix.analytics;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

/**
 * Implemented by SearchActivity. Both calls arrive on the UI thread.
 */
public interface SearchActivityDbTaskObserver {

    /**
     * Executed when the {@link SearchActivityDbTask#onPreExecute()} is completed.
     */
    void onDbTaskStarted();

    /**
     * Executed when the {@link SearchActivityDbTask#onPostExecute()} is completed.
     *
     * @param earthquakes the current earthquakes
     */
    void onDbTaskCompleted(final ArrayList<EarthquakeModel> earthquakes);
}
