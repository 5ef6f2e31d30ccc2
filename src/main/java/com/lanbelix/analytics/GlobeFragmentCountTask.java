/*
 * Counts how many earthquakes fall inside each outline of a GeoJSON resource and hands the
 * outlines and counts to the fragment. onPreExecute and onPostExecute post the fragment's started
 * and completed callbacks to the UI thread, and onExecute does the counting between them.
 * onExecute fills object and regionMap, which the completed callback then reads, so neither is
 * ready before that point.
 */
package com.lanbelix.analytics;

import com.mousebird.maply.VectorObject;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.EarthquakeStreamService;
import com.lanbelix.common.core.FileManager;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobeFragmentCountTask extends GlobeFragmentTask {

    protected VectorObject object;
    protected final int rawResourceId;
    protected final String attributeName;
    protected final HashMap<String, Integer> regionMap =
            new HashMap<>();

    public GlobeFragmentCountTask(final GlobeFragment globeFragment,
                                  final int rawResourceId,
                                  final String attributeName) {
        super(globeFragment);
        this.rawResourceId = rawResourceId;
        this.attributeName = attributeName;
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(() ->
            globeFragment.onCountTaskStarted(attributeName));
    }

    @Override
    public void onExecute() {
        final ArrayList<EarthquakeModel>
            earthquakeModels =
                EarthquakeStreamService.getEarthquakes();
        final String geoJson =
            FileManager.readRawTextFile(getContext(), rawResourceId);
        object =
            VectorObject.createFromGeoJSON(geoJson);
        // Each outline first gets a zero entry, so regions without quakes still receive a color.
        // Outlines that share an attribute value add into the same entry; for example, two parts
        // with 3 and 2 quakes give 5. The work is one point test per outline and earthquake pair.
        for (final VectorObject outline : object) {
            final String regionName =
                outline.getAttributes().getString(attributeName);
            if (regionMap.get(regionName) == null) {
                regionMap.put(regionName, 0);
            }
            for (final EarthquakeModel earthquakeModel : earthquakeModels) {
                if (outline.pointInside(earthquakeModel.getPoint2d())) {
                    regionMap.put(regionName, regionMap.get(regionName) + 1);
                }
            }
        }
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(() ->
            globeFragment.onCountTaskCompleted(object, regionMap, attributeName)
        );
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
