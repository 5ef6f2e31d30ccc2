/*
 * Builds one selectable screen marker per earthquake from the stream service's current list and
 * hands the whole list to the globe fragment. The started and completed callbacks are posted to
 * the UI thread, and onExecute fills screenMarkers in between, so the fragment receives the list
 * only after every marker has been added.
 */
package com.lanbelix.analytics;

import androidx.annotation.NonNull;

import com.mousebird.maply.Point2d;
import com.mousebird.maply.ScreenMarker;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.EarthquakeStreamService;

import java.util.ArrayList;

/**
 * A task that handles the creation of earthquake markers.
 */
public class GlobeFragmentMarkerTask extends GlobeFragmentTask {
    // List of screen markers
    protected final ArrayList<ScreenMarker> screenMarkers = new ArrayList<>(10000);

    /**
     * Constructor method.
     * @param globeFragment The fragment involve in the android life cycle.
     */
    public GlobeFragmentMarkerTask(@NonNull GlobeFragment globeFragment) {
        super(globeFragment);
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(globeFragment::onMarkerTaskStarted);
    }

    @Override
    public void onExecute() {
        final int markerSize = getSharedPreferences().getGlobeMarkerSize();
        final ArrayList<EarthquakeModel> models = EarthquakeStreamService.getEarthquakes();
        // Every marker shares this one size object, so a preference value of 48 gives each marker
        // a 48 by 48 size.
        final Point2d size = new Point2d(markerSize, markerSize);

        final int length = models.size();
        for (int i = 0; i < length; i++) {
            ScreenMarker marker = new ScreenMarker();
            marker.selectable = true;
            // Longitude is passed first, then latitude, matching the x, y order of the point.
            marker.loc = Point2d.FromDegrees(
                    models.get(i).getLongitude(),
                    models.get(i).getLatitude());
            marker.image = models.get(i).getMarkerIcon(getContext());
            marker.size = size;
            // Keeping the model on the marker lets code that receives a selected marker reach the
            // earthquake it shows.
            marker.userObject = models.get(i);
            screenMarkers.add(marker);
        }
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(() -> globeFragment.onMarkerTaskCompleted(screenMarkers));
    }

    @Override
    public int hashCode() {
        // Each task type returns its own constant, here 2, unlike the 1, 3 and 4 of the intensity,
        // plate and tile tasks.
        return 2;
    }
}
