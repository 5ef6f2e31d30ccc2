package com.lanbelix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.WindowManager;
import com.lanbelix.common.widget.ViewPropertyAnimatorObserver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the MapView and handles map, camera and background-task callbacks. All map state is kept
 * in a MapFragmentContext carried in the arguments.
 */
public final class MapFragment extends AppFragment implements  EarthquakeCartographicFragmentInterface, OnMapReadyCallback, GoogleMap.CancelableCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, MapStyleOptionsTaskObserver, MapFragmentFeatureTaskObserver, MapFragmentPlateTaskObserver, MenuItem.OnMenuItemClickListener{
    //Graphical panels.
    private MapView mapView;

    //
    /*
        Public methods.
    */
    //
    public static MapFragment newInstance(final MapFragmentContext context){
        //Create a new bundle from the fragment context.
        final Bundle arguments=context.toBundle();
        //Configure the fragment context.
        final MapFragment fragment=new MapFragment();
        // The context travels as the arguments bundle, so a fragment recreated by the platform
        // gets the same state.
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Return the current application fragment context.
     */
    @Override
    public MapFragmentContext getAppFragmentContext(){
        return (MapFragmentContext) super.getAppFragmentContext();
    }

    /**
     * This method is responsible for creating an earthquake object to be displayed on the maps.
     * @param target A target feature to be inserted in the current fragment context.
     */
    @Override
    public void onCreateItem(final EarthquakeModel target) {
        Log.d("MapFragment","onCreateItem...");
        //Requests the current fragment context.
        final MapFragmentContext context=getAppFragmentContext();
        //Adds a new earthquake.
        context.setEarthquake(target);
    }

    //
    /*
        Override methods.
    */
    //
    @Override
    public void onLowMemory() {
        // mapView is null until onCreateView runs, so an early low-memory call is only passed to
        // super.
        if(mapView!=null)
            mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        //Cache the graphical components.
        final View view=inflater.inflate(R.layout.fragment_map, container, false);
        mapView=view.findViewById(R.id.mapView);
        //Create the map, SYNC calls before GetMapAsync(OnMapReadyCallback methods).
        mapView.onCreate(bundle);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // onMapReady arrives later; everything that needs the GoogleMap waits for it.
        mapView.getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        final App application=getApp();
        //Shutdown the current background task.
        application.getAppTaskExecutor().shutdown();
        //Start the map shutdown.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        Log.d("MapFragment","onMapReady...");
        final AppActivity activity=getAppActivity();
        //Remove the map location controls.
        final UiSettings uiSettings=googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        //Configure the map style and user interface.
        final int top=(int) WindowManager.getPixelsFromDp(90, activity);
        final int bottom=0;
        final int start=0;
        final int end=0;
        // Base tiles are off at first; the real type or style is set through the context by
        // onActivateStyle below.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        googleMap.setPadding(start, top, end, bottom);
        googleMap.setBuildingsEnabled(true);
        //Add the map event listeners.
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMapLongClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        //The user has granted the location permission?
        final int granted=PackageManager.PERMISSION_GRANTED;
        final int fineLocationPermission=ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // The my-location layer is enabled only with fine location permission. Without it,
        // setMyLocationEnabled throws SecurityException.
        if(fineLocationPermission==granted)
            googleMap.setMyLocationEnabled(true);
        //Request the current fragment context.
        final MapFragmentContext context=getAppFragmentContext();
        //Request the current fragment property.
        final CameraPosition position=context.getCameraPosition();
        //Start caching the map reference in the current fragment context.
        context.setGoogleMap(googleMap);
        onActivateStyle();
        //Move the map camera.
        if(position!=null){
            final CameraUpdate update=CameraUpdateFactory.newCameraPosition(position);
            googleMap.moveCamera(update);
        }else{
            //Start the leap animation for the target earthquake.
            final Intent intent=getIntent();
            final EarthquakeModel earthquake=EarthquakeModel.fromIntent(intent);
            onAnimateCamera(earthquake);
        }
        //Start the creation of the plate data.
        final App application=getApp();
        final boolean plates=application.hasPlates();
        // Plates are loaded at start only when the preference is on.
        if(plates) {
            onCreatePlates();
        }
    }

    @Override
    public void onFinish() {
        Log.d("MapFragment","onFinish...");
        //Start requesting the global application context.
        final App application=getApp();
        //Start reading the global application settings.
        final boolean circles=application.hasCircles();
        final boolean anim=application.hasAnimateCircle();
        //Start requesting the current fragment context.
        final MapFragmentContext context=getAppFragmentContext();
        //Requests the animation GUI thread tag for circle disabling.
        context.setAnimator(false);
        //Animate the circles when both settings are enabled.
        if(circles&&anim)
            context.setAnimator(true);
    }

    @Override
    public void onCancel() {
        Log.d("MapFragment","onCancel...");
        //Requests the animation GUI thread tag for circle disabling.
        final MapFragmentContext context=getAppFragmentContext();
        context.setAnimator(false);
    }

    @Override
    public void onMapClick(final LatLng latLng) {
        Log.d("MapFragment","onMapClick...");
        //Requests the animation GUI thread tag for circle disabling.
        final MapFragmentContext context=getAppFragmentContext();
        context.setAnimator(false);
        //Start hiding the map controls.
        final EarthquakeCartographicObserver activity=(EarthquakeCartographicObserver) getAppActivity();
        // A plain map tap toggles the overlaid controls.
        activity.onNavigationControlsUpdate();
    }

    @Override
    public void onMapLongClick(final LatLng latLng) {
        Log.d("MapFragment","onMapLongClick...");
        //Request the global application context.
        final App application=getApp();
        //Request the global application map zoom settings.
        final int zoomLevel=application.getMapZoomOutLevel();
        //Requests the animation GUI thread tag for circle disabling.
        final MapFragmentContext context=getAppFragmentContext();
        context.setAnimator(false);
        //Animate the map camera position.
        context.setCameraPosition(latLng, zoomLevel, null);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        Log.d("MapFragment","onMarkerClick...");
        //Request the controller activity.
        final EarthquakeCartographicActivity activity=(EarthquakeCartographicActivity) getAppActivity();
        //Start requesting the context associated with the activity.
        final EarthquakeCartographicActivityContext context=activity.getAppActivityContext();
        //Get the earthquake associated with the selected marker.
        final EarthquakeModel earthquake=context.getEarthquakeFromId(marker.getTitle());
        //Start the leap animation for the target earthquake.
        onAnimateCamera(earthquake);
        //Start the display of the selected earthquake.
        activity.onSelect(earthquake,true);
        // Returning true consumes the tap, so the map's default info window and camera move do not
        // run.
        return true;
    }

    @Override
    public void onCreateMapStyleOptionsTask() {
        Log.d("MapFragment","onCreateMapStyleOptionsTask...");
        final EarthquakeCartographicObserver activity=(EarthquakeCartographicObserver) getAppActivity();
        //Create a progress bar in the hosting activity display.
        activity.onCreateBackgroundTask();
    }

    @Override
    public void onCompleteMapStyleOptionsTask(final MapStyleOptions result) {
        Log.d("MapFragment","onCompleteMapStyleOptionsTask...");
        //Requests the current fragment context.
        final MapFragmentContext context=getAppFragmentContext();
        //Cache the current map style options in the fragment context.
        context.setGoogleMapStyle(result);
        final EarthquakeCartographicObserver activity=(EarthquakeCartographicObserver) getAppActivity();
        //Destroy the progress bar in the hosting activity display.
        activity.onCompleteBackgroundTask();
    }

    @Override
    public void onCreatePlateTask() {
        Log.d("MapFragment","onCreatePlateTask...");
        //Create a progress bar in the hosting activity display.
        final EarthquakeCartographicObserver activity=(EarthquakeCartographicObserver) getAppActivity();
        activity.onCreateBackgroundTask();
        //Deletes the old plates data caches.
        onRemovePlates();
    }

    @Override
    public void onCompletePlateTask(final ArrayList<PolylineOptions> result) {
        Log.d("MapFragment","onCompletePlateTask...");
        //Requests the current fragment context.
        final MapFragmentContext context=getAppFragmentContext();
        //Cache the plate data service results in the current fragment context.
        context.setPolylineOptions(result);
        //Destroy the progress bar in the hosting activity display.
        final EarthquakeCartographicObserver activity=(EarthquakeCartographicObserver) getAppActivity();
        activity.onCompleteBackgroundTask();
    }

    @Override
    public void onCreateFeatureTask() {
        Log.d("MapFragment","onCreateFeatureTask...");
        //Create a progress bar in the hosting activity display.
        final EarthquakeCartographicObserver activity=(EarthquakeCartographicObserver) getAppActivity();
        activity.onCreateBackgroundTask();
        //Deletes the old markers data caches.
        onRemoveFeatures();
    }

    @Override
    public void onCompleteFeatureTask(final HashMap<String, MarkerOptions> markers, final HashMap<String, CircleOptions> circles) {
        Log.d("MapFragment","onCompleteFeatureTask...");
        //Requests the current fragment context.
        final MapFragmentContext context=getAppFragmentContext();
        //Cache the marker data service results in the current fragment context.
        context.setMarkerOptions(markers);
        // Markers and circles from one task run are stored together, so they always match.
        context.setCircleOptions(circles);
        //Destroy the progress bar in the hosting activity display.
        final EarthquakeCartographicObserver activity=(EarthquakeCartographicObserver) getAppActivity();
        activity.onCompleteBackgroundTask();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        Log.d("MapFragment","onMenuItemClick...");
        //Get the menu item selected.
        final int id=item.getItemId();
        //The item is Hybrid Map?
        if(id==R.id.action_hybrid){
            onHybridItemSelected();
        //The item is Terrain Map?
        }else if(id==R.id.action_terrain){
            onTerrainItemSelected();
        //The item is Markers Layer?
        }else if(id==R.id.action_markers){
            onMarkersItemSelected(item);
        //The item is Plates Layer?
        }else if(id==R.id.action_plates){
            onPlatesItemSelected(item);
        }
        // Ids other than these four are ignored.
        return false;
    }

    //
    /*
        Public methods.
    */
    //
    /**
     * This method animates the Google Map camera to a new target coordinate.
     * @param target A target earthquake for the leap camera animation.
     */
    public void onAnimateCamera(final EarthquakeModel target){
        Log.d("MapFragment","onAnimateCamera...");
        // A missing earthquake leaves the camera and the focus untouched.
        if(target==null){
            return;
        }
        //Request the earthquake coordinates.
        final double latitude=target.getLatitude();
        final double longitude=target.getLongitude();
        //Request the global application state.
        final App application=getApp();
        final int zoomLevel=application.getMapZoomInLevel();
        //Calculate the earthquake location from coordinates.
        final LatLng location=new LatLng(latitude, longitude);
        //Sets the local target focus.
        final MapFragmentContext context=getAppFragmentContext();
        // The focus is set before the camera moves to the earthquake.
        context.setFocus(target);
        //Animate the map camera.
        context.setCameraPosition(location, zoomLevel, this);
    }

    /**
     * This method animates the Google Map camera to a new target coordinate.
     * @param location A target location for the leap camera animation.
     */
    public void onAnimateCamera(final Location location){
        // Unlike the earthquake overload, this one sets no focus and has no null check;
        // onLocationButtonClick filters null first.
        Log.d("MapFragment","onAnimateCamera...");
        //Request the location coordinates.
        final double latitude=location.getLatitude();
        final double longitude=location.getLongitude();
        //Request the global application state.
        final App application=getApp();
        final int zoomLevel=application.getMapZoomInLevel();
        //Calculate the map position from coordinates.
        final LatLng position=new LatLng(latitude, longitude);
        //Animate the map camera.
        final MapFragmentContext context=getAppFragmentContext();
        context.setCameraPosition(position, zoomLevel, this);
    }

    /**
     * This method activates the hybrid or the normal Google Map style from the settings.
     */
    public void onActivateStyle(){
        Log.d("MapFragment","onActivateStyle...");
        //Request the global application state.
        final App application=getApp();
        //Check the property in the shared preferences.
        final boolean property=application.hasHybridMap();
        //Activate a new style for the Google Map display.
        if(property){
            onActivateHybridStyle();
        }else{
            onActivateNormalStyle();
        }
    }

    /**
     * This method activates the hybrid Google Map style.
     */
    public void onActivateHybridStyle(){
        Log.d("MapFragment","onActivateHybridStyle...");
        final MapFragmentContext context=getAppFragmentContext();
        //Configure the new Google Map style.
        context.setGoogleMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    /**
     * This method activates the normal Google Map style (light or night).
     */
    public void onActivateNormalStyle(){
        Log.d("MapFragment","onActivateNormalStyle...");
        //Request the controller activity.
        final AppActivity activity=getAppActivity();
        //Check the night mode state in the controller activity.
        final boolean property=activity.isNightMode();
        //Activate a new style for the Google Map display.
        if(property){
            // Night mode selects the dark raw style and day the light one; both load in a
            // background task.
            onActivateNightStyle();
        }else{
            onActivateLightStyle();
        }
    }

    /**
     * This method adds the Google Map feature for earthquake markers and seismic.
     */
    public void onCreateFeatures(){
        Log.d("MapFragment","onCreateFeatures...");
        final App application=getApp();
        //Create a background task for the feature data creation.
        application.getAppTaskExecutor().startAsync(new MapFragmentFeatureTask(this));
    }

    /**
     * This method removes the Google Map feature for seismic.
     */
    public void onRemoveFeatures(){
        Log.d("MapFragment","onRemoveFeatures...");
        //Removes all of the markers stored in the local fragment cache.
        final MapFragmentContext context=getAppFragmentContext();
        context.clearMarkers();
    }

    /**
     * This method adds the Google Map feature for tectonic plates.
     */
    public void onCreatePlates(){
        Log.d("MapFragment","onCreatePlates...");
        final App application=getApp();
        //Create a background task for plate data creation.
        application.getAppTaskExecutor().startAsync(new MapFragmentPlateTask(this));
    }

    /**
     * This method removes the Google Map feature for tectonic plates.
     */
    public void onRemovePlates(){
        Log.d("MapFragment","onRemovePlates...");
        //Removes all of the polylines stored in the local fragment cache.
        final MapFragmentContext context=getAppFragmentContext();
        context.clearPolylines();
    }

    /**
     * This method removes the focus via the fragment context you are viewing.
     */
    public void onClearFocus(){
        Log.d("MapFragment","onClearFocus...");
        final MapFragmentContext context=getAppFragmentContext();
        context.clearFocus();
    }

    /**
     * This method shows all of the controls on the Google Map user interface.
     * @param backButton The back button of the Google Map user interface.
     * @param layersButton The layers button of the Google Map user interface.
     * @param locationButton The location button of the Google Map user interface.
     */
    public void onShowControls(final FloatingActionButton backButton, final FloatingActionButton layersButton, final FloatingActionButton locationButton){
        Log.d("MapFragment","onShowControls...");
        final OvershootInterpolator interpolator=new OvershootInterpolator();
        // Zero translation returns each button to its laid-out position.
        final float x=0;
        final float y=0;
        onAnimate(backButton, x, y, interpolator, false);
        onAnimate(layersButton, x, y, interpolator, false);
        onAnimate(locationButton, x, y, interpolator, false);
    }

    /**
     * This method hides all the controls of the Google Map user interface.
     * @param backButton The back button of the Google Map user interface.
     * @param layersButton The layers button of the Google Map user interface.
     * @param locationButton The location button of the Google Map user interface.
     */
    public void onHideControls(final FloatingActionButton backButton, final FloatingActionButton layersButton, final FloatingActionButton locationButton){
        Log.d("MapFragment","onHideControls...");
        // 72 dp slide distance; at density 3 this is 216 px. The back button moves left, layers
        // moves right, and location moves down.
        final int distance=(int) WindowManager.getPixelsFromDp(72, getAppActivity());
        final OvershootInterpolator interpolator=new OvershootInterpolator();
        onAnimate(backButton, -distance,0, interpolator,true);
        onAnimate(layersButton, distance, 0, interpolator,true);
        onAnimate(locationButton, 0, distance, interpolator,true);
    }

    /**
     * This method is responsible for activating the hybrid Google Maps from the menu.
     */
    public void onHybridItemSelected() {
        Log.d("MapFragment","onHybridItemSelected...");
        // The style is applied before the preference is saved.
        onActivateHybridStyle();
        //Cache the hybrid map style in the application settings.
        final App application=getApp();
        application.setHybridMap(true);
    }

    /**
     * This method is responsible for activating the shaded Google Maps from the menu.
     */
    public void onTerrainItemSelected(){
        Log.d("MapFragment","onTerrainItemSelected...");
        onActivateNormalStyle();
        //Cache the shaded map style in the application settings.
        final App application=getApp();
        application.setHybridMap(false);
    }

    /**
     * This method is responsible for creating the Markers feature from the menu.
     */
    public void onMarkersItemSelected(final MenuItem option){
        Log.d("MapFragment","onMarkersItemSelected...");
        //Requests the global application state.
        final App application=getApp();
        //We are running a background task?
        if(application.getAppTaskExecutor().hasTaskAlive()){
            //Tell the user that a task is still running.
            createSnackBar(R.string.task_running);
        }else{
            //Get the marker overlay state from the selected item option menu.
            final boolean property=!option.isChecked();
            //Creates markers data caches when the user preference option is TRUE.
            if(property){
                onCreateFeatures();
            }else{
                onRemoveFeatures();
            }
            //Cache the map preferences.
            application.setMarkers(property);
        }
    }

    /**
     * This method is responsible for creating the Plates feature from the menu.
     */
    public void onPlatesItemSelected(final MenuItem option){
        Log.d("MapFragment","onPlatesItemSelected...");
        //Requests the global application state.
        final App application=getApp();
        //We are running a background task?
        if(application.getAppTaskExecutor().hasTaskAlive()){
            //Tell the user that a task is still running.
            createSnackBar(R.string.task_running);
        }else{
            //Get the plate overlay state from the selected item option menu.
            final boolean property=!option.isChecked();
            //Creates plates data caches when the user preference option is TRUE.
            if(property){
                onCreatePlates();
            }else{
                onRemovePlates();
            }
            //Cache the map preferences.
            application.setPlates(property);
        }
    }

    /**
     * This method is responsible for creating the Layers pop-up view.
     * @param view The anchoring view for this popup list window.
     */
    public void onLayersButtonClick(final View view){
        Log.d("MapFragment","onLayersButtonClick...");
        final App application=getApp();
        final AppActivity activity=getAppActivity();
        final PopupMenu popup=new PopupMenu(activity, view);
        final Menu menu=popup.getMenu();
        final MenuInflater inflater=popup.getMenuInflater();
        //Create an inflated menu to the screen.
        inflater.inflate(R.menu.menu_layers_map, menu);
        //Start handling the select events for the menu.
        popup.setOnMenuItemClickListener(this::onMenuItemClick);
        // Check states are refreshed from the preferences every time the popup opens.
        popup.show();
        //Get all the map preferences to set up each item of the popup list.
        final boolean hybridMap=application.hasHybridMap();
        final boolean showMarkers=application.hasMarkers();
        final boolean showPlates=application.hasPlates();
        //Read the map type preference and activate the appropriate option.
        if(hybridMap){
            menu.findItem(R.id.action_hybrid).setChecked(true);
        }else{
            menu.findItem(R.id.action_terrain).setChecked(true);
        }
        //The marker data preference?
        menu.findItem(R.id.action_markers).setChecked(showMarkers);
        //The plate data preference?
        menu.findItem(R.id.action_plates).setChecked(showPlates);
        //Stop the circle animation.
        onCancel();
    }

    /**
     * This method is responsible for creating the Location feature.
     * @param location The current GPS location coordinate.
     */
    public void onLocationButtonClick(final Location location) {
        Log.d("MapFragment","onLocationButtonClick...");
        //It will be impossible to find the user.
        if(location==null){
            // No last known location is available, so the user is told instead of moving the
            // camera.
            createSnackBar(R.string.location_required_to_use_feature);
        }else{
            onAnimateCamera(location);
        }
    }

    //
    /*
        Private methods.
    */
    //
    /**
     * This method activates the night Google Map style.
     */
    private void onActivateNightStyle(){
        Log.d("MapFragment","onActivateNightStyle...");
        final App application=getApp();
        final int json=R.raw.darkmap;
        //Create a background task for the map style data creation.
        application.getAppTaskExecutor().startAsync(new MapStyleOptionsTask(this,json));
    }

    /**
     * This method activates the light Google Map style.
     */
    private void onActivateLightStyle(){
        Log.d("MapFragment","onActivateLightStyle...");
        final App application=getApp();
        final int json=R.raw.lightmap;
        //Create a background task for the map style data creation.
        application.getAppTaskExecutor().startAsync(new MapStyleOptionsTask(this,json));
    }

    /**
     * This method animates the locations of the Google Map user interface controls.
     * @param target The view we are going to animate.
     * @param translationX The horizontal translation.
     * @param translationY The vertical translation.
     * @param interpolator The object calculates the animation velocity.
     * @param isExit Whether the view is being hidden.
     */
    private void onAnimate(final View target, final float translationX, final float translationY, final Interpolator interpolator, final boolean isExit){
        // The flag tells the observer whether the view is being hidden.
        super.onAnimate(target, translationX, translationY, interpolator, new ViewPropertyAnimatorObserver(target, isExit));
    }
}
