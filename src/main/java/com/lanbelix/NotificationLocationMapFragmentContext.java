/*
 * Holds the map fragment's state: the GoogleMap, and a table from marker id to
 * NotificationLocationModel, where each model also keeps its own marker and circle. Adding,
 * updating and removing a place keep the map objects and the table in step. The map and the table
 * are transient, and readObject rebuilds only an empty table, so a restored context has no map and
 * no places until setGoogleMap is called and the places are loaded again. setNotificationLocation,
 * setNotificationLocations, setGoogleMapType and setGoogleMapStyle need setGoogleMap to have run
 * first, while setCameraPosition, updateNotificationLocation and reset just return when there is
 * no map.
 */
package com.lanbelix;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragmentContext;
import com.lanbelix.common.core.NotificationLocationModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class NotificationLocationMapFragmentContext extends AppFragmentContext {
    public static final class Options {
        /**
         * Length of the camera animation in setCameraPosition, in milliseconds.
         */
        public static final int ANIMATION_DURATION = 500;
    }

    private transient HashMap<String, NotificationLocationModel> notificationLocations;

    private transient GoogleMap googleMap;

    private boolean hasVisibleControls;

    public NotificationLocationMapFragmentContext() {
        hasVisibleControls = true;
        notificationLocations = new HashMap<>();
    }

    /**
     * defaultReadObject restores hasVisibleControls. The transient table would otherwise come back
     * null, so it is recreated empty here.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        notificationLocations = new HashMap<>();
    }

    /**
     * Enabled places get a green default marker and disabled places get a red one, matching the
     * circle colours from getStrokeColor.
     */
    public static BitmapDescriptor getIconByStatus(boolean enabled) {
        if (enabled) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
        }
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    }

    public static int getStrokeColor(final Context context, boolean enabled) {
        if (enabled) {
            return ContextCompat.getColor(context, R.color.circleGreen);
        }
        return ContextCompat.getColor(context, R.color.circleRed);
    }

    public static MarkerOptions getMarkerOptions(final NotificationLocationModel model) {
        final double latitude = model.getLatitude();
        final double longitude = model.getLongitude();
        final boolean enabled = model.isEnabled();
        final LatLng location = new LatLng(latitude, longitude);
        final BitmapDescriptor icon = getIconByStatus(enabled);

        return new MarkerOptions().position(location).draggable(true).icon(icon);
    }

    public static CircleOptions getCircleOptions(final AppActivity activity, final NotificationLocationModel model) {
        final boolean isEnabled = model.isEnabled();
        final int strokeColor = getStrokeColor(activity, isEnabled);
        final double latitude = model.getLatitude();
        final double longitude = model.getLongitude();
        final LatLng center = new LatLng(latitude, longitude);
        final double distance = model.getDistance();

        // The model's distance is in kilometres and the radius is in metres, so a distance of 100
        // gives 100000 m. Stroke and fill both use the status colour.
        return new CircleOptions().center(center).radius(distance * 1000.0).strokeColor(strokeColor).fillColor(strokeColor).strokeWidth(5.0f);
    }

    public HashMap<String, NotificationLocationModel> getNotificationLocations() {
        return notificationLocations;
    }

    public boolean hasVisibleControls() {
        return hasVisibleControls;
    }

    public void setVisibleControls(boolean hasVisibleControls) {
        this.hasVisibleControls = hasVisibleControls;
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public void setCameraPosition(LatLng location, float zoomLevel, GoogleMap.CancelableCallback callback) {
        if (googleMap == null) {
            return;
        }
        final int duration = Options.ANIMATION_DURATION;
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, zoomLevel);

        // The callback hears when the animation finishes or is cancelled. With no map set there is
        // no callback at all.
        googleMap.animateCamera(cameraUpdate, duration, callback);
    }

    public void updateNotificationLocation(AppActivity activity, final NotificationLocationModel model) {
        if (googleMap == null) {
            return;
        }
        // The model must already have a marker and a circle, as models taken from this table do.
        // The map gives each added marker a new id, so the model is removed under its old key and
        // stored again under the new one.
        final Marker oldMarker = model.getMarker();

        oldMarker.remove();

        final Circle oldCircle = model.getCircle();

        oldCircle.remove();

        final String oldMarkerId = oldMarker.getId();

        notificationLocations.remove(oldMarkerId);

        // Unlike setNotificationLocations, the marker drawn here from getMarkerOptions has no
        // title or snippet.
        final MarkerOptions markerOptions = getMarkerOptions(model);
        final Marker newMarker = googleMap.addMarker(markerOptions);
        final CircleOptions circleOptions = getCircleOptions(activity, model);
        final Circle newCircle = googleMap.addCircle(circleOptions);

        model.setMarker(newMarker);
        model.setCircle(newCircle);

        final String newMarkerId = newMarker.getId();

        notificationLocations.put(newMarkerId, model);
    }

    public void setNotificationLocation(AppActivity activity, final NotificationLocationModel model) {
        final MarkerOptions markerOptions = getMarkerOptions(model);
        final Marker marker = googleMap.addMarker(markerOptions);
        final CircleOptions circleOptions = getCircleOptions(activity, model);
        final Circle circle = googleMap.addCircle(circleOptions);

        model.setMarker(marker);
        model.setCircle(circle);

        final String markerId = marker.getId();

        notificationLocations.put(markerId, model);
    }

    public void setNotificationLocations(AppActivity activity, final ArrayList<NotificationLocationModel> models) {
        // This builds the same marker and circle as getMarkerOptions and getCircleOptions, and
        // also gives the marker the place name as its title and a tap hint as its snippet. Each
        // model is keyed by its new marker's id.
        for (int index = 0; index < models.size(); index++) {
            final NotificationLocationModel model = models.get(index);
            final double latitude = model.getLatitude();
            final double longitude = model.getLongitude();
            final boolean enabled = model.isEnabled();
            final String name = model.getName();
            final double distance = model.getDistance();
            final LatLng location = new LatLng(latitude, longitude);
            final BitmapDescriptor icon = getIconByStatus(enabled);
            final MarkerOptions markerOptions = new MarkerOptions().position(location).draggable(true).icon(icon).title(name).snippet(activity.getString(R.string.tap_to_set_filter));
            final Marker marker = googleMap.addMarker(markerOptions);

            model.setMarker(marker);

            final int strokeColor = getStrokeColor(activity, enabled);
            final CircleOptions circleOptions = new CircleOptions().center(location).radius(distance * 1000.0).strokeColor(strokeColor).fillColor(strokeColor).strokeWidth(5.0f);
            final Circle circle = googleMap.addCircle(circleOptions);

            model.setCircle(circle);

            final String markerId = marker.getId();

            notificationLocations.put(markerId, model);
        }
    }

    public NotificationLocationModel getNotificationLocation(Marker marker) {
        final String markerId = marker.getId();

        // Returns null for a marker that is not in the table.
        return notificationLocations.get(markerId);
    }

    public void removeNotificationLocation(final NotificationLocationModel model) {
        final Marker marker = model.getMarker();
        final Circle circle = model.getCircle();

        // Both map objects are removed before the table entry is dropped. The model must still
        // hold its marker and circle.
        marker.remove();
        circle.remove();

        final String markerId = marker.getId();

        notificationLocations.remove(markerId);
    }

    public void setGoogleMapType(int mapType) {
        googleMap.setMapType(mapType);
    }

    public void setGoogleMapStyle(final MapStyleOptions style) {
        // Map styles only apply to the normal map type, so this switches from none or hybrid
        // before setting the style.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setMapStyle(style);
    }

    public void reset() {
        if (googleMap == null) {
            return;
        }
        // This removes every marker and circle from the map and empties the table, so models from
        // before the reset lose their place in the table.
        googleMap.clear();
        notificationLocations.clear();
    }

    public int getActiveNotificationLocationCount() {
        int count = 0;

        // Counts only enabled places. For example, three places with two turned on gives 2.
        for (final NotificationLocationModel model : notificationLocations.values()) {
            if (model.isEnabled()) {
                count++;
            }
        }
        return count;
    }
}
