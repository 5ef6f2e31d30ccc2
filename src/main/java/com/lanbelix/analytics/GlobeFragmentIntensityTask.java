package com.lanbelix.analytics;

import androidx.annotation.NonNull;

import com.mousebird.maply.VectorAttributes;
import com.mousebird.maply.VectorObject;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.EarthquakeStreamService;
import com.lanbelix.common.core.FileManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class handles the storing of the seismic intensity data by tessellated regions.
 */
public class GlobeFragmentIntensityTask extends GlobeFragmentTask {
    // Sum of earthquake magnitudes per region.
    protected final HashMap<String, Double> sumMap = new HashMap<>();
    // Earthquake count per region.
    protected final HashMap<String, Integer> countMap = new HashMap<>();
    // Raw resource id of the tessellated GeoJSON file.
    protected final int rawResourceId;
    // The specific attribute name to add.
    protected final String attributeName;
    // Vector object
    protected VectorObject object;

    /**
     * Constructor method. This class initialises some instance variables and has to retrieve the raw resource
     * identifier and attribute name of each GeoJSON.
     * @param globeFragment The fragment involved in the android life cycle.
     * @param rawResourceId The specific resource identifier for the geoJSON file.
     * @param attributeName The attribute name used to store summation of magnitude for intensity tool.
     */
    public GlobeFragmentIntensityTask(@NonNull GlobeFragment globeFragment, int rawResourceId, @NonNull String attributeName) {
        // The fragment's context is captured here by the base class, so the task is expected to be
        // built while the fragment has one.
        super(globeFragment);
        this.rawResourceId = rawResourceId;
        this.attributeName = attributeName;
    }

    @Override
    public void onPreExecute() {
        // Run on UI thread here.
        runOnUiThread(() -> globeFragment.onIntensityTaskStarted(attributeName));
    }

    @Override
    public void onExecute() {
        // Read data and initialise variables.
        final ArrayList<EarthquakeModel> models = EarthquakeStreamService.getEarthquakes();
        final String regions = FileManager.readRawTextFile(getContext(), rawResourceId);
        // The parsed object is kept on the task because onPostExecute hands it to the fragment; it
        // stays null until onExecute has run.
        object = VectorObject.createFromGeoJSON(regions);

        // Compute summation from earthquake intensity
        for (final VectorObject v : object) {
            final VectorAttributes attributes = v.getAttributes();
            final String code = attributes.getString(attributeName);

            // Initialise the entries for a region seen for the first time
            if (sumMap.get(code) == null && countMap.get(code) == null) {
                sumMap.put(code, 0.0);
                // Counts start at 0: a region with 3 quakes inside ends with a count of 3, and one
                // with none keeps 0.0 and 0, which the fragment's colour turns into 0.
                countMap.put(code, 0);
            }

            // Every feature is tested against every earthquake, so the work grows with features
            // times earthquakes.
            for (final EarthquakeModel e : models) {
                // Compute magnitude sum for each region
                if (v.pointInside(e.getPoint2d())) {
                    sumMap.put(code, sumMap.get(code) + e.getMagnitude());
                    countMap.put(code, countMap.get(code) + 1);
                }
            }
        }
    }

    @Override
    public void onPostExecute() {
        // Run on UI thread here.
        runOnUiThread(() -> globeFragment.onIntensityTaskCompleted(object, sumMap, countMap, attributeName));
    }

    @Override
    public int hashCode() {
        // Every instance of this task type hashes the same; the marker, plate and tile tasks use
        // 2, 3 and 4.
        return 1;
    }
}
