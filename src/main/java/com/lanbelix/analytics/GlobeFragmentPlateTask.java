package com.lanbelix.analytics;

import androidx.annotation.NonNull;

import com.mousebird.maply.VectorObject;
import com.lanbelix.R;
import com.lanbelix.common.core.FileManager;

/**
 * A task that handles the loading of the tectonic plate outlines.
 */
public class GlobeFragmentPlateTask extends GlobeFragmentTask {
    // Vector object
    protected VectorObject object;

    /**
     * Constructor method.
     * @param globeFragment The fragment involve in the android life cycle.
     */
    public GlobeFragmentPlateTask(@NonNull GlobeFragment globeFragment) {
        super(globeFragment);
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(globeFragment::onPlateTaskStarted);
    }

    @Override
    public void onExecute() {
        // Read data and initialise variables.
        final String plates = FileManager.readRawTextFile(getContext(), R.raw.plates);
        // A new object is built on every run, so repeated runs do not add plates onto an earlier
        // result.
        object = new VectorObject();
        object.fromGeoJSON(plates);
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(() -> globeFragment.onPlateTaskCompleted(object));
    }

    @Override
    public int hashCode() {
        // This is a fixed per-type value, distinct from the other globe tasks (1, 2 and 4).
        return 3;
    }
}
