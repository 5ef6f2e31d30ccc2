/*
 * Background task that reads the raw plates JSON resource, parses it into a feature collection and
 * turns each feature's point list into an opaque red polyline option, kept in feature order.
 * onPreExecute and onPostExecute post their observer calls through runOnUiThread, so the owning
 * fragment must implement MapFragmentPlateTaskObserver. The finished list is handed over once
 * onPostExecute runs.
 */
package com.lanbelix;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanbelix.common.core.AppFragmentTask;
import com.lanbelix.common.core.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public final class MapFragmentPlateTask extends AppFragmentTask {

    private final ArrayList<PolylineOptions> polylineOptions;

    public MapFragmentPlateTask(MapFragment mapFragment) {
        super(mapFragment);
        this.polylineOptions = new ArrayList<>();
    }

    @Override
    public void onPreExecute() {
        final MapFragmentPlateTaskObserver mapFragmentPlateTaskObserver = (MapFragmentPlateTaskObserver) getAppFragment();
        runOnUiThread(mapFragmentPlateTaskObserver::onCreatePlateTask);
    }

    @Override
    public void onExecute() {
        final Context context = getAppFragment().getContext();
        final int resourceId = R.raw.plates;
        // Fully opaque pure red, shared by every plate line.
        final int color = Color.argb(255, 255, 0, 0);

        final String json = ResourceManager.getRaw(context, resourceId);
        final MapFragmentPlateCollection mapFragmentPlateCollection = MapFragmentPlateCollection.fromJson(json);
        final List<MapFragmentPlate> mapFragmentPlateList = mapFragmentPlateCollection.getFeatures();
        // One polyline per feature; a feature with an empty point list yields a polyline with no
        // points.
        for (int i = 0; i < mapFragmentPlateList.size(); i++) {
            final ArrayList<LatLng> locations = new ArrayList<>();
            final MapFragmentGeometry geometry = mapFragmentPlateList.get(i).getGeometry();
            final List<List<Double>> coordinates = geometry.getCoordinates();
            for (int j = 0; j < coordinates.size(); j++) {
                List<Double> coordinate = coordinates.get(j);
                // Points are stored longitude first, while LatLng takes latitude first, so the two
                // are swapped. Example: [139.7, 35.6] becomes LatLng(35.6, 139.7). Values past the
                // second are ignored, and a point with fewer than two values throws
                // IndexOutOfBoundsException.
                final double longitude = coordinate.get(0);
                final double latitude = coordinate.get(1);
                LatLng location = new LatLng(latitude, longitude);
                locations.add(location);
            }
            PolylineOptions polylineOptions = new PolylineOptions().addAll(locations)
                    .width(7)
                    .visible(true)
                    .color(color);
            this.polylineOptions.add(polylineOptions);
        }
    }

    @Override
    public void onPostExecute() {
        final MapFragmentPlateTaskObserver mapFragmentPlateTaskObserver = (MapFragmentPlateTaskObserver) getAppFragment();
        runOnUiThread(() -> mapFragmentPlateTaskObserver.onCompletePlateTask(polylineOptions));
    }

    /**
     * Fixed value for every instance of this task; MapFragmentFeatureTask returns 1.
     */
    @Override
    public int hashCode() {
        return 2;
    }

}
