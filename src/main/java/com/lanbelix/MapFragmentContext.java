/*
 * Holds the live Google Map state for the earthquake map: the drawn markers and polylines, one
 * focus circle around the selected earthquake, and a repeating animator that grows that circle's
 * radius. A GoogleMap must be attached with setGoogleMap before markers, polylines, focus, style
 * or camera calls are used, because those paths call the map directly. All fields here are
 * transient, so after deserialisation the constructor-style lists are rebuilt in readObject while
 * the map, circle options, circle and animator stay null until set again. setCircleOptions stores
 * per-earthquake circle options keyed by earthquake id and re-runs setFocus, so a focus chosen
 * before the options arrived still gets its circle.
 */
package com.lanbelix;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanbelix.common.core.EarthquakeModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class MapFragmentContext extends EarthquakeCartographicFragmentContext implements ValueAnimator.AnimatorUpdateListener {

    public static final class Options {
        public static final int ANIMATION_DURATION_CAMERA = 600;
    }

    /**
     * Map handles belong to one live GoogleMap, so none of these fields survive serialisation.
     */
    transient private ArrayList<Marker> markers;
    transient private ArrayList<Polyline> polylines;
    transient private GoogleMap googleMap;
    transient private HashMap<String, CircleOptions> circleOptionsHashMap;
    transient private Circle circle;
    transient private ValueAnimator valueAnimator;

    public MapFragmentContext() {
        super();
        this.markers = new ArrayList<>();
        this.polylines = new ArrayList<>();
    }

    /**
     * Java serialisation hook: defaultReadObject restores the non-transient state, then the two
     * lists are recreated because transient fields come back null and the clear and set methods
     * would throw on them.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.markers = new ArrayList<>();
        this.polylines = new ArrayList<>();
    }

    /**
     * Returns null while no map is attached, for example right after the context was restored.
     */
    public CameraPosition getCameraPosition() {
        if (this.googleMap == null) {
            return null;
        }
        return this.googleMap.getCameraPosition();
    }

    @Override
    public void clearFocus() {
        // Clearing the earthquake first makes hasFocus false, so onAnimationUpdate stops touching
        // the circle; the animator is then cancelled before the circle is removed and its
        // reference dropped.
        setEarthquake(null);
        if (hasCircle()) {
            setAnimator(false);
            circle.remove();
            circle = null;
        }
    }

    /**
     * Removes every marker from the map, then empties the list so later setMarkerOptions calls
     * start from nothing.
     */
    public void clearMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        if (markers != null) {
            markers.clear();
        }
    }

    /**
     * Removes every polyline from the map and forgets its handle.
     */
    public void clearPolylines() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }

    @Override
    public boolean hasFocus() {
        return getEarthquake() != null;
    }

    public boolean hasCircle() {
        return circle != null;
    }

    /**
     * A null earthquake is ignored and keeps the current focus. Any previous focus is cleared
     * first, which removes its circle and cancels the animator. The earthquake is recorded even
     * when no circle options exist yet or its id has none; in that case focus is set without a
     * circle, and setCircleOptions later calls this again to add it.
     */
    public void setFocus(EarthquakeModel earthquake) {
        if (earthquake == null) {
            return;
        }
        if (hasFocus()) {
            clearFocus();
        }
        setEarthquake(earthquake);
        if (this.circleOptionsHashMap == null) {
            return;
        }
        final String earthquakeId = earthquake.getId();
        CircleOptions circleOptions = circleOptionsHashMap.get(earthquakeId);
        if (circleOptions == null) {
            return;
        }

        // The circle starts with the options' radius; it only pulses once setAnimator(true) is
        // called.
        circle = googleMap.addCircle(circleOptions);
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Each options entry becomes one polyline whose handle is kept for clearPolylines; calling
     * again without clearing adds a second set.
     */
    public void setPolylineOptions(ArrayList<PolylineOptions> polylineOptionsList) {
        for (int i = 0; i < polylineOptionsList.size(); i++) {
            PolylineOptions polylineOptions = polylineOptionsList.get(i);
            Polyline polyline = googleMap.addPolyline(polylineOptions);
            this.polylines.add(polyline);
        }
    }

    /**
     * Only the marker handles are kept; the earthquake id keys are not stored with them.
     */
    public void setMarkerOptions(HashMap<String, MarkerOptions> markerOptionsHashMap) {
        for (String earthquakeId : markerOptionsHashMap.keySet()) {
            MarkerOptions markerOptions = markerOptionsHashMap.get(earthquakeId);
            Marker marker = googleMap.addMarker(markerOptions);
            markers.add(marker);
        }
    }

    /**
     * Re-applies the current focus so its circle is drawn from the new options; with no focus,
     * setFocus returns at once.
     */
    public void setCircleOptions(HashMap<String, CircleOptions> circleOptionsHashMap) {
        this.circleOptionsHashMap = circleOptionsHashMap;
        setFocus(getEarthquake());
    }

    public void setGoogleMapType(int googleMapType) {
        this.googleMap.setMapType(googleMapType);
    }

    /**
     * The map type is reset to normal before the style is applied, so a previously chosen
     * satellite or terrain type does not stay in effect.
     */
    public void setGoogleMapStyle(MapStyleOptions mapStyleOptions) {
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setMapStyle(mapStyleOptions);
    }

    /**
     * Moves the camera to the point and zoom over 600 ms; the callback is told when the animation
     * finishes or is cancelled.
     */
    public void setCameraPosition(LatLng latLng, float zoom, GoogleMap.CancelableCallback cancelableCallback) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        googleMap.animateCamera(cameraUpdate, Options.ANIMATION_DURATION_CAMERA, cancelableCallback);
    }

    /**
     * Builds the animator on first use; false cancels it, which stops further radius updates.
     */
    public void setAnimator(boolean start) {
        ValueAnimator valueAnimator = getValueAnimator();
        if (start) {
            valueAnimator.start();
        } else {
            valueAnimator.cancel();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (hasFocus() && hasCircle()) {
            final float animatedValue = valueAnimator.getAnimatedFraction();
            valueAnimator.setDuration(60000);
            double circleRadius = animatedValue * (getEarthquake().getIntensity() * 10000.0);
            circle.setRadius(circleRadius);
        }
    }

    /**
     * One animator per instance: waits 500 ms, restarts from the beginning forever, eases with an
     * accelerate-decelerate curve and reports each frame to onAnimationUpdate on this object.
     */
    private ValueAnimator getValueAnimator() {
        if (valueAnimator == null) {
            final IntEvaluator intEvaluator = new IntEvaluator();
            final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
            valueAnimator = new ValueAnimator();
            valueAnimator.setStartDelay(500);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setIntValues(100000);
            valueAnimator.setEvaluator(intEvaluator);
            valueAnimator.setInterpolator(accelerateDecelerateInterpolator);
            valueAnimator.addUpdateListener(this);
        }
        return this.valueAnimator;
    }

}
