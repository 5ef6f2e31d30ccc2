/*
 * Shows earthquakes and tectonic plate lines on a Google map, reading the earthquake list and the
 * preferences from its host activity. When MapView delivers the map in onMapReady, the fragment
 * applies a map style and starts worker tasks. Each task first calls back to clear the old
 * overlays, then calls back with options that this class turns into markers or polylines.
 * MapFragmentFocusHolder shares the map and draws the circle for the selected earthquake. Camera
 * moves pass this fragment as their callback, so onFinish and onCancel start or stop the circle
 * pulse.
 */
package com.lanbelix.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanbelix.MapStyleOptionsTask;
import com.lanbelix.MapStyleOptionsTaskObserver;
import com.lanbelix.R;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.SharedPreferences;
import com.lanbelix.common.core.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFragment extends AppFragment implements OnMapReadyCallback, GoogleMap.CancelableCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, MapStyleOptionsTaskObserver, MapFragmentFeatureTaskObserver, MapFragmentPlateTaskObserver {

    /**
     * Length of every camera animation this fragment starts.
     */
    protected static final int ANIMATION_DURATION_CAMERA = 500; // Millis

    protected Context context;
    protected GoogleMap googleMap;
    protected MapStyleOptionsTask mapStyleOptionsTask;
    /**
     * These exist only after a preference or call has started a task, which is why hasTaskRunning
     * and onDestroyView check them for null.
     */
    protected MapFragmentFeatureTask mapFragmentFeatureTask;
    protected MapFragmentFocusHolder mapFragmentFocusHolder;
    protected MapFragmentPlateTask mapFragmentPlateTask;
    protected MapView mapView;
    /**
     * Markers and polylines this fragment added, kept so they can be taken off the map before a
     * task redraws them.
     */
    protected ArrayList<Marker> markers;
    protected ArrayList<Polyline> polylines;

    /** App Fragment API */

    public ArrayList<EarthquakeModel> getEarthquakes() {
        // Assumes the host is an EarthquakeCartographicActivity; any other host throws
        // ClassCastException here.
        return ((EarthquakeCartographicActivity) getAppActivity()).getEarthquakes();
    }

    /**
     * True while the feature or plate task is alive; the style task is not counted.
     */
    public boolean hasTaskRunning() {
        if (this.mapFragmentFeatureTask != null && this.mapFragmentFeatureTask.isAlive())
            return true;
        if (this.mapFragmentPlateTask != null && this.mapFragmentPlateTask.isAlive())
            return true;
        return false;
    }

    /**
     * Adds the earthquake only when the activity's list does not already contain it by equals,
     * then reports it to the activity as the selected marker.
     */
    public void onCreateItemView(EarthquakeModel earthquakeModel) {
        ArrayList<EarthquakeModel> earthquakeModels = getEarthquakes();
        if (!earthquakeModels.contains(earthquakeModel))
            earthquakeModels.add(earthquakeModel);
        ((EarthquakeCartographicObserver) getAppActivity()).onMarkerSelected(earthquakeModel);
    }

    /** Fragment API */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sized to the earthquake count because the feature task makes at most one marker per
        // earthquake.
        this.markers = new ArrayList<>(getEarthquakes().size());
        this.polylines = new ArrayList<>();
        // Created before onMapReady, which hands it the map.
        this.mapFragmentFocusHolder = new MapFragmentFocusHolder();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public void onLowMemory() {
        // mapView is set only in onCreateView, so lifecycle calls that arrive before the view
        // exists are skipped.
        if (this.mapView != null)
            this.mapView.onLowMemory();
        super.onLowMemory();
    }
    @Override
    public void onStart() {
        super.onStart();
        if (this.mapView != null)
            this.mapView.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (this.mapView != null)
            this.mapView.onResume();
    }
    @Override
    public void onPause() {
        if (this.mapView != null)
            this.mapView.onPause();
        super.onPause();
    }
    @Override
    public void onStop() {
        if (this.mapView != null)
            this.mapView.onStop();
        super.onStop();
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_map, viewGroup, false);
        this.mapView = rootView.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by hand, starting with onCreate and the saved
        // state. getMapAsync later calls onMapReady on this fragment.
        this.mapView.onCreate(savedInstanceState);
        this.mapView.onResume();
        this.mapView.getMapAsync(this);
        return rootView;
    }
    @Override
    public void onDestroyView() {
        // Interrupts the feature, plate and style tasks before the map is cleared and the MapView
        // destroyed, since their completion callbacks draw on googleMap.
        if (this.mapFragmentFeatureTask != null)
            this.mapFragmentFeatureTask.interrupt();
        if (this.mapFragmentPlateTask != null)
            this.mapFragmentPlateTask.interrupt();
        if (this.mapStyleOptionsTask != null)
            this.mapStyleOptionsTask.interrupt();
        if (this.googleMap != null)
            this.googleMap.clear();
        if (this.mapView != null)
            this.mapView.onDestroy();
        super.onDestroyView();
    }

    /** Object API */

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The focus holder needs the map before any onStateUpdate call, because it adds the
        // selected earthquake's circle to it.
        this.mapFragmentFocusHolder.onMapUpdate(googleMap);
        SharedPreferences prefs = getSharedPreferences();
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Top padding of 90 dp, converted to pixels, moves the map's controls and camera centre
        // down by that amount.
        googleMap.setPadding(0, (int) WindowManager.convertDpToPixel(90, getContext()), 0, 0);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMapLongClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        onActivateStyle();
        // From here, features are built only when markers are shown; with markers off, no circle
        // options reach the focus holder, so no focus circle is drawn.
        if (prefs.isShowMarkersEnabled())
            onCreateFeatures();
        if (prefs.isShowPlatesEnabled())
            onCreatePlates();
        // A null model makes this a no-op. No circle can appear yet because circle options arrive
        // later, so onFeatureTaskCompleted repeats the state update.
        onAnimateCamera(EarthquakeModel.fromIntent(getIntent()));
        // setMyLocationEnabled throws a SecurityException without location permission, so the
        // location layer is turned on only once fine location is granted.
        int hasAccessFineLocationPermission = ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasAccessFineLocationPermission == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true);
    }

    /** Google Map Callback API */

    @Override
    public void onFinish() {
        // Runs when a camera move from onAnimateCamera ends. The animator is cancelled first so
        // that start() begins a fresh cycle, and the pulse restarts only when both circle
        // preferences are on.
        this.mapFragmentFocusHolder.onDeactivateAnimator();
        SharedPreferences prefs = getSharedPreferences();
        if (prefs.isMapCircleEnabled() && prefs.isAnimateCircleEnabled())
            this.mapFragmentFocusHolder.onActivateAnimator();
    }
    @Override
    public void onCancel() {
        // An interrupted camera move leaves the circle still.
        this.mapFragmentFocusHolder.onDeactivateAnimator();
    }

    /** Google Map On Click Listeners API */

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap stops the pulse and asks the activity to show or hide its controls.
        this.mapFragmentFocusHolder.onDeactivateAnimator();
        ((EarthquakeCartographicObserver) getAppActivity()).onToggleControls();
    }
    @Override
    public void onMapLongClick(LatLng latLng) {
        this.mapFragmentFocusHolder.onDeactivateAnimator();
        // Zooms out around the pressed point; the null callback means onFinish does not run, so
        // the pulse stays stopped.
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getSharedPreferences().getZoomOutLevel()), ANIMATION_DURATION_CAMERA, null);
    }

    /** Google Map On Marker Click Listeners API */

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker title is used as the earthquake id to find the tapped marker's model.
        EarthquakeModel earthquakeModel = ((EarthquakeCartographicActivity) getAppActivity()).getEarthquakeFromId(marker.getTitle());
        ((EarthquakeCartographicObserver) getAppActivity()).onMarkerSelected(earthquakeModel);
        onAnimateCamera(earthquakeModel);
        // Returning true consumes the click, so the map's default marker handling (info window and
        // centring) is skipped; the camera move replaces it.
        return true;
    }

    /** Map Style Options Task Observer API */

    @Override
    public void onMapStyleOptionsTaskStarted() {
        ((EarthquakeCartographicObserver) getAppActivity()).onBackgroundTaskStarted();
    }
    @Override
    public void onMapStyleOptionsTaskCompleted(MapStyleOptions mapStyleOptions) {
        // Applies the night style loaded by the style task over the MAP_TYPE_NORMAL set in
        // onActivateTerrainStyle.
        this.googleMap.setMapStyle(mapStyleOptions);
        ((EarthquakeCartographicObserver) getAppActivity()).onBackgroundTaskCompleted();
    }

    /** Map Fragment Plate Task API */

    @Override
    public void onPlateTaskStarted() {
        ((EarthquakeCartographicObserver) getAppActivity()).onBackgroundTaskStarted();
        // Old plate lines are removed when a new plate task starts, so repeated runs do not stack
        // duplicate polylines.
        onRemovePlates();
    }
    @Override
    public void onPlateTaskCompleted(ArrayList<PolylineOptions> polylineOptions) {
        for (int i = 0; i < polylineOptions.size(); i++)
            this.polylines.add(this.googleMap.addPolyline(polylineOptions.get(i)));
        ((EarthquakeCartographicObserver) getAppActivity()).onBackgroundTaskCompleted();
    }

    /** Map Fragment Feature Task API */

    @Override
    public void onFeatureTaskStarted() {
        ((EarthquakeCartographicObserver) getAppActivity()).onBackgroundTaskStarted();
        // Clears the current markers and the focus state, which also removes the focus circle.
        onRemoveFeatures();
    }

    @Override
    public void onFeatureTaskCompleted(HashMap<String, MarkerOptions> markerOptions, HashMap<String, CircleOptions> circleOptions) {
        // Map keys are earthquake ids, so each id yields one marker.
        for (String key : markerOptions.keySet())
            this.markers.add(this.googleMap.addMarker(markerOptions.get(key)));
        // Circle options go to the focus holder instead of onto the map, so only the selected
        // earthquake gets a circle.
        this.mapFragmentFocusHolder.onCircleOptionsUpdate(circleOptions);
        // Reapplies the intent's earthquake now that circle options exist. onFeatureTaskStarted
        // reset the state, and the earlier call in onMapReady had no options to draw from. The
        // camera does not move here.
        this.mapFragmentFocusHolder.onStateUpdate(EarthquakeModel.fromIntent(getIntent()));
        ((EarthquakeCartographicObserver) getAppActivity()).onBackgroundTaskCompleted();
    }

    /** Map Fragment API */

    public void onAnimateCamera(LatLng latLng) {
        // Passing this fragment as the callback makes onFinish or onCancel follow the move.
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getSharedPreferences().getZoomInLevel()), ANIMATION_DURATION_CAMERA, this);
    }
    public void onAnimateCamera(EarthquakeModel earthquakeModel) {
        if (earthquakeModel == null)
            return;
        // Focus is set before the camera moves, so the circle is already on the map when onFinish
        // starts the pulse.
        this.mapFragmentFocusHolder.onStateUpdate(earthquakeModel);
        onAnimateCamera(new LatLng(earthquakeModel.getLatitude(), earthquakeModel.getLongitude()));
    }
    public void onAnimateCamera(Location location) {
        onAnimateCamera(new LatLng(location.getLatitude(), location.getLongitude()));
    }
    public void onActivateStyle() {
        // The hybrid preference wins over night mode.
        if (getSharedPreferences().isHybridMapEnabled())
            onActivateHybridStyle();
        else
            onActivateTerrainStyle();
    }
    public void onActivateHybridStyle() {
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }
    public void onActivateTerrainStyle() {
        // Night mode keeps MAP_TYPE_NORMAL and loads a style on a MapStyleOptionsTask,
        // interrupting any earlier style task first. Otherwise the terrain type is used and no
        // style is loaded.
        if (getSharedPreferences().isNightModeEnabled()) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            if (this.mapStyleOptionsTask != null)
                this.mapStyleOptionsTask.interrupt();
            this.mapStyleOptionsTask = new MapStyleOptionsTask(this);
            this.mapStyleOptionsTask.start();
        } else
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }
    public void onCreateFeatures() {
        // Each call starts a new task, whose start callback clears the current markers before the
        // new ones are added.
        this.mapFragmentFeatureTask = new MapFragmentFeatureTask(this);
        this.mapFragmentFeatureTask.start();
    }
    public void onRemoveFeatures() {
        // Removes Markers.
        for (Marker marker : this.markers)
            marker.remove();
        if (this.markers != null)
            this.markers.clear();
        // Removes Selected Marker State.
        this.mapFragmentFocusHolder.onStateReset();
    }
    public void onCreatePlates() {
        this.mapFragmentPlateTask = new MapFragmentPlateTask(this);
        this.mapFragmentPlateTask.start();
    }
    public void onRemovePlates() {
        for (Polyline polyline : this.polylines)
            polyline.remove();
        this.polylines.clear();
    }
}
