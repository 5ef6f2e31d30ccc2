/*
 * Sums earthquake magnitudes and counts earthquakes per region of a GeoJSON raw resource. A mean
 * magnitude can be formed from the two maps, for example 9.0 / 2 = 4.5, and a region with no
 * quakes has count 0. onPreExecute tells the fragment that the task has started, onExecute parses
 * the regions and fills both maps, and onPostExecute hands the maps, the shapes and the attribute
 * name to the fragment on the UI thread.
 */
package com.lanbelix;

import com.mousebird.maply.VectorObject;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.FileManager;
import com.lanbelix.common.core.GlobeMapFragmentTask;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobeFragmentIntensityTask extends GlobeMapFragmentTask {
    protected VectorObject object;

    protected final int rawResourceId;

    protected final String attributeName;

    /**
     * sumMap and countMap always hold the same keys, which are the region attribute values, and an
     * identifier repeated across shapes accumulates into one entry.
     */
    protected final HashMap<String, Double> sumMap = new HashMap<>();

    protected final HashMap<String, Integer> countMap = new HashMap<>();

    public GlobeFragmentIntensityTask(GlobeFragment globeMapFragment,
                                      int rawResourceId,
                                      String attributeName) {
        super(globeMapFragment);
        this.rawResourceId = rawResourceId;
        this.attributeName = attributeName;
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(() -> ((GlobeFragment) getGlobeMapFragment()).onCreateIntensityTask(attributeName));
    }

    @Override
    public void onExecute() {
        ArrayList<EarthquakeModel> earthquakes = ((GlobeFragment) getGlobeMapFragment()).getEarthquakes();
        // The whole raw file is parsed into one VectorObject, and iterating over it yields the
        // individual shapes.
        object = VectorObject.createFromGeoJSON(FileManager.readRawTextFile(getContext(), rawResourceId));
        for (VectorObject currentObject : object) {
            String identifier = currentObject.getAttributes().getString(attributeName);
            // A new region starts at sum 0.0 and count 0, so its count is the number of quakes
            // found inside it.
            if (sumMap.get(identifier) == null && countMap.get(identifier) == null) {
                // Both maps are seeded together, so the get calls inside the loop always find a
                // value to add to.
                sumMap.put(identifier, 0.0);
                countMap.put(identifier, 0);
            }
            for (EarthquakeModel earthquake : earthquakes) {
                // Example: quakes of 4.0 and 5.0 inside "A" give sum 9.0 and count 2.
                if (currentObject.pointInside(earthquake.getPoint2d())) {
                    sumMap.put(identifier, sumMap.get(identifier) + earthquake.getMagnitude());
                    countMap.put(identifier, countMap.get(identifier) + 1);
                }
            }
        }
    }

    @Override
    public void onPostExecute() {
        GlobeFragmentIntensityTaskResult result = new GlobeFragmentIntensityTaskResult(object, sumMap, countMap, attributeName);
        runOnUiThread(() -> ((GlobeFragment) getGlobeMapFragment()).onCompleteIntensityTask(result));
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
