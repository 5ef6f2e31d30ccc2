/*
 * Reads plate boundaries from a bundled raw JSON resource, parses them into a PlateCollection, and
 * turns each feature into one red PolylineOptions. The start and completion callbacks are posted
 * to the fragment through runOnUiThread; the fragment clears the old lines and then draws these.
 */
package com.lanbelix.analytics;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanbelix.R;
import com.lanbelix.common.core.AppFragmentTask;
import com.lanbelix.common.core.FileManager;
import com.lanbelix.common.core.JsonParser;
import com.lanbelix.common.core.Plate;
import com.lanbelix.common.core.PlateCollection;

import java.util.ArrayList;
import java.util.List;

public class MapFragmentPlateTask extends AppFragmentTask {

    protected final ArrayList<PolylineOptions> polylineOptions;

    public MapFragmentPlateTask(MapFragment mapFragment) {
        super(mapFragment);
        this.polylineOptions = new ArrayList<>();
    }

    /** Async Task API */

    @Override
    public void onPreExecute() {
        runOnUiThread(() -> ((MapFragmentPlateTaskObserver) getAppFragment()).onPlateTaskStarted());
    }

    @Override
    public void onExecute() {
        // Opaque red, shared by every plate line.
        int color = Color.argb(255, 255, 0, 0);
        String plateData = FileManager.readRawTextFile(getAppFragment().getContext(), R.raw.plates);
        PlateCollection plateCollection = JsonParser.getInstance().fromJson(plateData, PlateCollection.class);
        for(int i = 0; i < plateCollection.getFeatures().size(); i++) {
            ArrayList<LatLng> coordinates = new ArrayList<>();
            // The cast assumes every feature in the collection is a Plate.
            List<List<Double>> geometryCoordinateCollection = ((Plate) plateCollection.getFeatures().get(i)).getGeometry().getCoordinates();
            for (int j = 0; j < geometryCoordinateCollection.size(); j++) {
                List<Double> geometryCoordinates = geometryCoordinateCollection.get(j);
                // Each pair holds longitude at index 0 and latitude at index 1, so [-122.5, 37.7]
                // becomes LatLng(37.7, -122.5).
                coordinates.add(new LatLng(geometryCoordinates.get(1), geometryCoordinates.get(0)));
            }
            PolylineOptions polylineOptions = new PolylineOptions()
                    .addAll(coordinates)
                    .width(7)
                    .visible(true)
                    .color(color);
            this.polylineOptions.add(polylineOptions);
        }
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(() -> ((MapFragmentPlateTaskObserver) getAppFragment()).onPlateTaskCompleted(this.polylineOptions));
    }
    
}
