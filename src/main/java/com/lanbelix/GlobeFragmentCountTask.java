/*
 * Counts how many of the fragment's earthquakes fall inside each region of a GeoJSON raw resource,
 * and returns the counts to the fragment on the UI thread. onPreExecute notifies the fragment,
 * onExecute parses the regions and fills regionMap, and onPostExecute wraps the parsed object, the
 * map and the attribute name in a result. The counts live in instance fields, so onPostExecute
 * relies on onExecute having run first.
 */
package com.lanbelix;

import com.mousebird.maply.VectorObject;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.FileManager;
import com.lanbelix.common.core.GlobeMapFragmentTask;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobeFragmentCountTask extends GlobeMapFragmentTask {
    protected VectorObject object;

    protected final int rawResourceId;

    protected final String attributeName;

    protected final HashMap<String, Integer> regionMap = new HashMap<>();

    public GlobeFragmentCountTask(GlobeFragment globeMapFragment,
                                  int rawResourceId,
                                  String attributeName) {
        super(globeMapFragment);
        this.rawResourceId = rawResourceId;
        this.attributeName = attributeName;
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(() -> ((GlobeFragment) getGlobeMapFragment()).onCreateCountTask(attributeName));
    }

    @Override
    public void onExecute() {
        ArrayList<EarthquakeModel> earthquakes = ((GlobeFragment) getGlobeMapFragment()).getEarthquakes();
        object = VectorObject.createFromGeoJSON(FileManager.readRawTextFile(getContext(), rawResourceId));
        for (VectorObject currentObject : object) {
            String identifier = currentObject.getAttributes().getString(attributeName);
            // A key is seeded with 0 only the first time it is seen, so shapes that share an
            // identifier add into one entry; for example, two shapes named "A" holding 2 and 3
            // quakes give 5.
            if (regionMap.get(identifier) == null) {
                regionMap.put(identifier, 0);
            }
            for (EarthquakeModel earthquake : earthquakes) {
                if (currentObject.pointInside(earthquake.getPoint2d())) {
                    regionMap.put(identifier, regionMap.get(identifier) + 1);
                }
            }
        }
    }

    @Override
    public void onPostExecute() {
        GlobeFragmentCountTaskResult result = new GlobeFragmentCountTaskResult(object, regionMap, attributeName);
        runOnUiThread(() -> ((GlobeFragment) getGlobeMapFragment()).onCompleteCountTask(result));
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
