/*
 * Shows notification places on a Google map and lets the user add them. onMapReady sets up the
 * map, stores it in the fragment context, starts loading the map style and starts a database task.
 * When that task finishes, onCompleteDbTask draws each loaded place as a marker with a circle. A
 * long press, or a finished camera move to the device location, adds a place with default values,
 * and tapping a marker hands its model to the host through onCreateFilter. The host calls the
 * public methods to pass on edits, move the controls and centre the camera. onDestroyView saves
 * the places through a persist task.
 */
package com.lanbelix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.NotificationLocationModel;
import com.lanbelix.common.core.WindowManager;
import com.lanbelix.common.location.LocalisableActivity;
import com.lanbelix.common.widget.ViewPropertyAnimatorObserver;

import java.util.ArrayList;
import java.util.HashMap;

public final class NotificationLocationMapFragment extends AppFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.CancelableCallback, MapStyleOptionsTaskObserver, NotificationLocationMapFragmentDbTaskObserver {
    /**
     * This is null before onCreateView and after onDestroyView, which is why onLowMemory checks
     * it.
     */
    private MapView mapView;
    /**
     * Set only by onCompleteDbTask, so it stays false if the view is destroyed before the load
     * returns.
     */
    private boolean loaded;

    public static NotificationLocationMapFragment newInstance(NotificationLocationMapFragmentContext context) {
        final Bundle bundle = context.toBundle();
        final NotificationLocationMapFragment fragment = new NotificationLocationMapFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public NotificationLocationMapFragmentContext getAppFragmentContext() {
        return (NotificationLocationMapFragmentContext) super.getAppFragmentContext();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_notification_location_map, container, false);

        mapView = rootView.findViewById(R.id.mapView);
        // MapView needs the lifecycle calls forwarded to it. Here it is resumed as soon as it is
        // created, and it is paused and destroyed only in onDestroyView.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        // This stops the shared executor that runs the database and style tasks. The persist task
        // below is started with its own start() call, not through this executor.
        getApp().getAppTaskExecutor().shutdown();

        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();
        final HashMap<String, NotificationLocationModel> notificationLocations = fragmentContext.getNotificationLocations();
        final NotificationLocationMapFragmentPersistTask task = new NotificationLocationMapFragmentPersistTask(this, notificationLocations);

        // Before the stored places are loaded the map is empty; saving it would delete them all.
        if (loaded)
            task.start();
        mapView.onPause();
        mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        final Context context = getContext();
        final UiSettings settings = map.getUiSettings();

        settings.setMapToolbarEnabled(false);
        settings.setMyLocationButtonEnabled(false);

        final int mapTopPadding = (int) WindowManager.getPixelsFromDp(180.0f, context);

        // The map starts with no base tiles. It only shows tiles once onActivateStyle sets the
        // hybrid type, or once the style task finishes and setGoogleMapStyle switches to the
        // normal type.
        map.setMapType(GoogleMap.MAP_TYPE_NONE);
        // The 180 dp top padding keeps the map's controls and camera centre clear of the area
        // above the map.
        map.setPadding(0, mapTopPadding, 0, 0);
        map.setBuildingsEnabled(true);
        map.setOnMapClickListener(this);
        map.setOnMapLongClickListener(this);
        map.setOnMarkerClickListener(this);
        // The my-location layer is turned on only when fine location permission has been granted,
        // because the Maps API throws a SecurityException without it.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();

        // The map must be stored before onActivateStyle runs, because the hybrid path calls
        // setGoogleMapType, which uses the stored map with no null check. The database task also
        // draws on this map once it finishes.
        fragmentContext.setGoogleMap(map);
        onActivateStyle();

        final NotificationLocationMapFragmentDbTask task = new NotificationLocationMapFragmentDbTask(this);

        getApp().getAppTaskExecutor().startAsync(task);
    }

    @Override
    public void onCreateDbTask() {
    }

    @Override
    public void onCompleteDbTask(ArrayList<NotificationLocationModel> locations) {
        loaded = true;
        final AppActivity activity = getAppActivity();
        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();

        // reset clears the whole map and the marker-id table, so any places added by a long press
        // before the load finished are removed as well.
        fragmentContext.reset();

        if (locations.size() == 0) {
            // With no stored places the user sees a hint toast, and the map stays empty.
            createToast(R.string.touch_the_map_to_start);
        } else {
            fragmentContext.setNotificationLocations(activity, locations);
        }
    }

    @Override
    public void onCreateMapStyleOptionsTask() {
    }

    @Override
    public void onCompleteMapStyleOptionsTask(MapStyleOptions options) {
        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();

        fragmentContext.setGoogleMapStyle(options);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
        // Camera animations started in onCenterCamera report here when they finish. The device
        // location is read again from the activity and added as a new place, just like a long
        // press. With no location nothing is added. A cancelled animation goes to onCancel, which
        // adds nothing.
        final LocalisableActivity activity = (LocalisableActivity) getAppActivity();
        final Location location = activity.getAppActivityContext().getLocation();

        if (location == null) {
            return;
        }
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        final LatLng latLng = new LatLng(latitude, longitude);

        onMapLongClick(latLng);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        final NotificationLocationMapFragmentObserver observer = (NotificationLocationMapFragmentObserver) getAppActivity();

        observer.onToggleControls();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        final double latitude = latLng.latitude;
        final double longitude = latLng.longitude;
        // Every new place starts enabled, with the default name, distance 100 and intensity 2.0.
        // Distance is in kilometres, so its circle has a radius of 100000 m.
        final NotificationLocationModel model = new NotificationLocationModel(getString(R.string.my_place), latitude, longitude, 100.0d, 2.0d, true);
        final AppActivity activity = getAppActivity();
        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();

        fragmentContext.setNotificationLocation(activity, model);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        final AppActivity activity = getAppActivity();
        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();
        // The lookup goes by marker id, so it only finds models drawn through the fragment
        // context.
        final NotificationLocationModel model = fragmentContext.getNotificationLocation(marker);
        final NotificationLocationMapFragmentObserver observer = (NotificationLocationMapFragmentObserver) activity;

        // Returning false keeps the map's default marker tap behaviour, which shows the info
        // window and centres the camera on the marker.
        observer.onCreateFilter(model);
        return false;
    }

    public void onCenterCamera(Location location) {
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        // The zoom level comes from the app setting. Passing this fragment as the callback is what
        // leads to onFinish once the camera arrives.
        final int mapZoomInLevel = getApp().getMapZoomInLevel();
        final LatLng latLng = new LatLng(latitude, longitude);
        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();

        fragmentContext.setCameraPosition(latLng, mapZoomInLevel, this);
    }

    public void onUpdateFilter(NotificationLocationModel model) {
        final AppActivity activity = getAppActivity();
        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();

        // The place's marker and circle are redrawn to match the edited model, for example so a
        // turned-off place shows red.
        fragmentContext.updateNotificationLocation(activity, model);
    }

    public void onDeleteFilter(NotificationLocationModel model) {
        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();

        fragmentContext.removeNotificationLocation(model);
    }

    public void onActivateStyle() {
        // The hybrid map uses satellite imagery and needs no style. Otherwise a night or light
        // JSON style is loaded in the background and applied in onCompleteMapStyleOptionsTask.
        if (getApp().hasHybridMap()) {
            onActivateHybridStyle();
        } else {
            onActivateNormalStyle();
        }
    }

    public void onActivateHybridStyle() {
        final NotificationLocationMapFragmentContext fragmentContext = getAppFragmentContext();

        fragmentContext.setGoogleMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    public void onActivateNormalStyle() {
        final AppActivity activity = getAppActivity();

        if (activity.isNightMode()) {
            onActivateNightMode();
        } else {
            onActivateLightMode();
        }
    }

    public void onShowControls(FloatingActionButton backButton, FloatingActionButton resetButton, FloatingActionButton locationButton) {
        final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

        // Showing moves each button back to zero translation. The false passed here, like the true
        // used when hiding, only goes to ViewPropertyAnimatorObserver.
        onAnimate(backButton, 0.0f, 0.0f, overshootInterpolator, false);
        onAnimate(resetButton, 0.0f, 0.0f, overshootInterpolator, false);
        onAnimate(locationButton, 0.0f, 0.0f, overshootInterpolator, false);
    }

    public void onHideControls(FloatingActionButton backButton, FloatingActionButton resetButton, FloatingActionButton locationButton) {
        final AppActivity activity = getAppActivity();
        // Hiding slides the back button 72 dp left, the reset button right and the location
        // button down; showing moves all three back to zero.
        final int offset = (int) WindowManager.getPixelsFromDp(72.0f, activity);
        final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

        onAnimate(backButton, -offset, 0.0f, overshootInterpolator, true);
        onAnimate(resetButton, offset, 0.0f, overshootInterpolator, true);
        onAnimate(locationButton, 0.0f, offset, overshootInterpolator, true);
    }

    public void onLocationButtonClick(Location location) {
        if (location != null) {
            onCenterCamera(location);
        } else {
            // Without a known location the camera does not move, and a snackbar explains why.
            createSnackBar(R.string.location_required_to_use_feature);
        }
    }

    private void onActivateNightMode() {
        // The style JSON is read from a raw resource off the main thread, and the result comes
        // back through onCompleteMapStyleOptionsTask.
        final MapStyleOptionsTask task = new MapStyleOptionsTask(this, R.raw.darkmap);

        getApp().getAppTaskExecutor().startAsync(task);
    }

    private void onActivateLightMode() {
        final MapStyleOptionsTask task = new MapStyleOptionsTask(this, R.raw.lightmap);

        getApp().getAppTaskExecutor().startAsync(task);
    }

    private void onAnimate(View view, float translationX, float translationY, Interpolator interpolator, boolean visible) {
        final ViewPropertyAnimatorObserver observer = new ViewPropertyAnimatorObserver(view, visible);

        // Each animation gets its own observer, built with the view and the visible flag, and
        // passes it to the base class animation.
        super.onAnimate(view, translationX, translationY, interpolator, observer);
    }
}
