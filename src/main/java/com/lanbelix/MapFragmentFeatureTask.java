/*
 * Background task that turns the activity's earthquake list into marker and circle option objects
 * keyed by earthquake id, then hands both maps to the owning fragment. onPreExecute and
 * onPostExecute post their observer calls through runOnUiThread, while onExecute builds the
 * options without posting. The owning fragment must implement MapFragmentFeatureTaskObserver.
 * Which maps are filled follows the app's marker and circle settings; a disabled one is delivered
 * empty.
 */
package com.lanbelix;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppFragmentTask;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;
import java.util.HashMap;

public final class MapFragmentFeatureTask extends AppFragmentTask {
    /**
     * Shares the activity context's list rather than copying it; both result maps are sized to its
     * count at construction.
     */
    private final ArrayList<EarthquakeModel> earthquakes;
    private final HashMap<String, MarkerOptions> markerOptions;
    private final HashMap<String, CircleOptions> circleOptions;

    public MapFragmentFeatureTask(MapFragment mapFragment) {
        super(mapFragment);
        // The fragment's activity must be an EarthquakeCartographicActivity, or this cast throws
        // ClassCastException.
        final EarthquakeCartographicActivity earthquakeCartographicActivity = (EarthquakeCartographicActivity) mapFragment.getAppActivity();
        this.earthquakes = earthquakeCartographicActivity.getAppActivityContext().getEarthquakes();
        final int size = earthquakes.size();
        this.markerOptions = new HashMap<>(size);
        this.circleOptions = new HashMap<>(size);
    }

    @Override
    public void onPreExecute() {
        final MapFragmentFeatureTaskObserver mapFragmentFeatureTaskObserver = (MapFragmentFeatureTaskObserver) getAppFragment();
        runOnUiThread(mapFragmentFeatureTaskObserver::onCreateFeatureTask);
    }

    @Override
    public void onExecute() {
        final MapFragment mapFragment = (MapFragment) getAppFragment();
        final App app = mapFragment.getApp();
        final Context context = mapFragment.getContext();
        // Resolved once before the loop and used as both stroke and fill for every circle.
        final int strokeColor = ContextCompat.getColor(context, R.color.circleRed);
        final boolean filterByEarthquakesLocations = app.hasMarkers();
        final boolean filterByEarthquakesCircles = app.hasCircles();

        // With both settings off nothing is built, and onPostExecute still delivers two empty
        // maps.
        if (!(filterByEarthquakesLocations || filterByEarthquakesCircles)) {
            return;
        }

        // Results are keyed by id, so two earthquakes with the same id leave only the later one's
        // options.
        for (int i = 0; i < earthquakes.size(); i++) {
            final EarthquakeModel earthquake = earthquakes.get(i);
            final String earthquakeId = earthquake.getId();

            if (filterByEarthquakesLocations) {
                final MarkerOptions markerOptions = getMarkerOptions(earthquake);
                this.markerOptions.put(earthquakeId, markerOptions);
            }

            if (filterByEarthquakesCircles) {
                final CircleOptions circleOptions = getCircleOptions(earthquake, strokeColor);
                this.circleOptions.put(earthquakeId, circleOptions);
            }

        }
    }

    @Override
    public void onPostExecute() {
        final MapFragmentFeatureTaskObserver mapFragmentFeatureTaskObserver = (MapFragmentFeatureTaskObserver) getAppFragment();
        runOnUiThread(() -> mapFragmentFeatureTaskObserver.onCompleteFeatureTask(markerOptions, circleOptions));
    }

    /**
     * Builds a fixed, visible marker at the earthquake's position, coloured by getMarkerIcon.
     */
    private MarkerOptions getMarkerOptions(EarthquakeModel earthquake) {
        final String earthquakeId = earthquake.getId();
        final double latitude = earthquake.getLatitude();
        final double longitude = earthquake.getLongitude();
        final LatLng latLng = new LatLng(latitude, longitude);
        final BitmapDescriptor icon = getMarkerIcon(earthquake);
        return new MarkerOptions().position(latLng).title(earthquakeId).icon(icon).draggable(false).visible(true);
    }

    /**
     * Colour bands by intensity: 6 and above violet, 5 to below 6 red, 4 to below 5 orange, 3 to
     * below 4 yellow, anything lower green. Example: 4.7 fails the 6 and 5 tests and passes the 4
     * test, giving orange. NaN fails every comparison and falls through to green.
     */
    private BitmapDescriptor getMarkerIcon(EarthquakeModel earthquake) {
        final double intensity = earthquake.getIntensity();
        if (intensity >= 6.0) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET);
        } else if (intensity >= 5.0) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        } else if (intensity >= 4.0) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
        } else if (intensity >= 3.0) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
        }
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
    }

    /**
     * Radius is intensity times 10000 metres, so intensity 3.2 gives 32000 m. The fill uses the
     * stroke colour exactly, alpha included.
     */
    private CircleOptions getCircleOptions(EarthquakeModel earthquake, int strokeColor) {
        final double latitude = earthquake.getLatitude();
        final double longitude = earthquake.getLongitude();
        final LatLng latLng = new LatLng(latitude, longitude);
        final double radius = earthquake.getIntensity() * 10000.0;
        return new CircleOptions().center(latLng)
                .radius(radius)
                .strokeWidth(6.0f)
                .strokeColor(strokeColor)
                .fillColor(strokeColor);
    }

    /**
     * Fixed value for every instance of this task; MapFragmentPlateTask returns 2.
     */
    @Override
    public int hashCode() {
        return 1;
    }

}
