/*
 * Builds marker and circle options for each earthquake in the fragment's list and hands both maps
 * to the fragment. The start and completion callbacks are posted to the fragment through
 * runOnUiThread. onExecute fills the two maps that onPostExecute passes on.
 */
package com.lanbelix.analytics;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanbelix.R;
import com.lanbelix.common.core.AppFragmentTask;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFragmentFeatureTask extends AppFragmentTask {

    protected final ArrayList<EarthquakeModel> earthquakes;
    protected final HashMap<String, CircleOptions> circleOptions;
    protected final HashMap<String, MarkerOptions> markerOptions;

    public MapFragmentFeatureTask(MapFragment mapFragment) {
        super(mapFragment);
        // Keeps the list returned by getEarthquakes; the maps are sized to its count because each
        // holds at most one entry per earthquake id.
        this.earthquakes = mapFragment.getEarthquakes();
        this.markerOptions = new HashMap<>(this.earthquakes.size());
        this.circleOptions = new HashMap<>(this.earthquakes.size());
    }

    /** Async Task API */

    @Override
    public void onPreExecute() {
        runOnUiThread(() -> ((MapFragmentFeatureTaskObserver) getAppFragment()).onFeatureTaskStarted());
    }

    @Override
    public void onExecute() {
        MapFragment mapFragment = (MapFragment) getAppFragment();
        SharedPreferences prefs = mapFragment.getSharedPreferences();
        // The same fill colour is passed to every earthquake's circle options.
        int circleFillDefaultColor = ContextCompat.getColor(mapFragment.getContext(), R.color.circleRed);
        boolean eqMarkersVisible = prefs.isShowMarkersEnabled();
        boolean eqCirclesVisible = prefs.isMapCircleEnabled();
        // With both preferences off the loop is skipped and the fragment receives two empty maps,
        // so nothing is drawn.
        if (eqMarkersVisible || eqCirclesVisible) {
            for (int i = 0; i < this.earthquakes.size(); i++) {
                EarthquakeModel earthquakeModel = this.earthquakes.get(i);
                String earthquakeModelId = earthquakeModel.getId();
                // Keys are earthquake ids, so when two earthquakes share an id only the later
                // one's options remain.
                if (eqMarkersVisible)
                    this.markerOptions.put(earthquakeModelId, earthquakeModel.getMarkerOptions());
                if (eqCirclesVisible)
                    this.circleOptions.put(earthquakeModelId, earthquakeModel.getCircleOptions(circleFillDefaultColor));
            }
        }
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(() -> ((MapFragmentFeatureTaskObserver) getAppFragment()).onFeatureTaskCompleted(this.markerOptions, this.circleOptions));
    }
    
}
