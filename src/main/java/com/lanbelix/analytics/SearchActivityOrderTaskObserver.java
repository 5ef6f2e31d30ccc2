/*
 * Host callbacks the order task uses to read the sort choice and earthquakes, show the order
 * label, and report progress.
 */
package com.lanbelix.analytics;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public interface SearchActivityOrderTaskObserver {
    int onSelectChoice();
    ArrayList<EarthquakeModel> onSelectEarthquakes();
    void onChangeResourceChoice(final int resId);
    void onOrderTaskStarted();
    void onOrderTaskCompleted(ArrayList<EarthquakeModel>earthquakes);

}
