package com.lanbelix.analytics;

import android.location.Location;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

/**
 * Implemented by SearchActivity. The filter task calls the getters while it runs and the two task
 * callbacks on the UI thread.
 */
public interface SearchActivityFilterTaskObserver {

    /**
     * Called by {@link SearchActivityFilterTask#onOrder()} with the resource of the chosen order.
     *
     * @param resourceChoice the resource choice after the {@link SearchActivityFilterTask#onOrder()}
     */
    void onChangeResourceChoice(final int resourceChoice);

    /**
     * Returns the choice of the {@link SearchActivityFilterTask#onOrder()}.
     *
     * @return the choice of the {@link SearchActivityFilterTask#onOrder()}
     */
    int onSelectChoice();

    /**
     * Returns the current earthquakes from the data set or the {@link SearchActivity}.
     *
     * @return the current earthquakes from the data set or the {@link SearchActivity}
     */
    ArrayList<EarthquakeModel> onSelectEarthquakes();

    /**
     * Returns the query from the search view field.
     *
     * @return the query from the search view field
     */
    String onSelectQuery();

    /**
     * Returns the maximum distance from the user.
     *
     * @return the maximum distance from the user
     */
    double onSelectDistance();

    /**
     * Returns the current user location.
     *
     * @return the current user location
     */
    Location onSelectLocation();

    /**
     * Executed when the {@link SearchActivityFilterTask#onPreExecute()} is completed.
     */
    void onFilterTaskStarted();

    /**
     * Executed when the {@link SearchActivityFilterTask#onPostExecute()} is completed.
     *
     * @param earthquakes the filtered earthquakes
     */
    void onFilterTaskCompleted(final ArrayList<EarthquakeModel> earthquakes);
}
