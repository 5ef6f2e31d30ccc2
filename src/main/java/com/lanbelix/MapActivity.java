package com.lanbelix;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.WindowManager;

import java.util.ArrayList;

/**
 * Full-screen map host that keeps a map context and a detail context and shows their state across
 * configuration changes.
 */
public final class MapActivity extends EarthquakeCartographicActivity implements View.OnClickListener{
    //Static context state tags.
    private static final String STATE_MAP_FRAGMENT_CONTEXT="STATE_MAP_FRAGMENT_CONTEXT";
    /**
     * Keys shared by onSaveInstanceState and onCreate; both sides must use the same constants.
     */
    private static final String STATE_DETAIL_FRAGMENT_CONTEXT="STATE_DETAIL_FRAGMENT_CONTEXT";
    //Context directors.
    private MapFragmentContext mapFragmentContext;
    private DetailFragmentContext detailFragmentContext;
    //Graphical panels.
    private MapFragment mapFragment;
    //Graphical controls.
    private FloatingActionButton backButton;
    private FloatingActionButton layersButton;
    private FloatingActionButton locationButton;

    //
    /*
        Override methods.
    */
    //
    @Override
    protected void onSaveInstanceState(final Bundle arguments) {
        //Cache the fragment context state.
        arguments.putSerializable(STATE_MAP_FRAGMENT_CONTEXT, mapFragmentContext);
        arguments.putSerializable(STATE_DETAIL_FRAGMENT_CONTEXT, detailFragmentContext);
        super.onSaveInstanceState(arguments);
    }

    @Override
    protected void onCreate(final Bundle arguments) {
        super.onCreate(arguments);
        setContentView(R.layout.activity_map);
        //Prepare the activity fragments.
        if(arguments!=null){
            //Recover the activity fragment context before configuration changes.
            mapFragmentContext=(MapFragmentContext) arguments.getSerializable(STATE_MAP_FRAGMENT_CONTEXT);
            // Both values are null when the bundle lacks these keys.
            detailFragmentContext=(DetailFragmentContext) arguments.getSerializable(STATE_DETAIL_FRAGMENT_CONTEXT);
            //Refer the activity fragment including their context state.
            mapFragment=(MapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragmentView);
            // After recreation the fragment manager has restored the fragments, so they are looked
            // up rather than rebuilt. The result is null when nothing occupies that container.
            detailFragment=(DetailFragment) getSupportFragmentManager().findFragmentById(R.id.earthquakeDetailFragmentView);
        }else{
            //Creates the initial fragment context when the activity is launching for the first time.
            mapFragmentContext=new MapFragmentContext();
            // A new detail context starts with no earthquake selected.
            detailFragmentContext=new DetailFragmentContext(null);
            mapFragment=(MapFragment) FragmentFactory.create(FragmentFactory.TYPE_MAP, mapFragmentContext);
        }
        final FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        //Replace the activity fragment when an immediate transaction is required.
        transaction.replace(R.id.mapFragmentView, mapFragment);
        // commitNow applies the replace synchronously, so the map fragment is attached when this
        // method returns. A plain commit would be queued instead.
        transaction.commitNow();
    }

    @Override
    protected void onInitialiseView(final Bundle arguments) {
        super.onInitialiseView(arguments);
        //Cache the activity controls.
        backButton=findViewById(R.id.exitFab);
        backButton.setOnClickListener(this);
        layersButton=findViewById(R.id.layersFab);
        layersButton.setOnClickListener(this);
        locationButton=findViewById(R.id.locationFab);
        locationButton.setOnClickListener(this);
        //Configure the activity controls.
        final int margin=(int) WindowManager.getPixelsFromDp(16, this);
        // The status bar height is added so the top buttons are not drawn under it. For example, a
        // 72 px bar plus 48 px gives 120 px.
        final int top=getStatusBarSize()+margin;
        final int bottom=margin;
        final int start=margin;
        final int end=margin;
        //Keep the top controls below the status bar.
        WindowManager.setMargins(backButton, start, top, end, bottom);
        // Only the back and layers buttons get these margins; the location button keeps its layout
        // margins.
        WindowManager.setMargins(layersButton,start, top, end, bottom);
        //Keep the controls hidden when they were hidden before.
        final MapFragmentContext context=mapFragment.getAppFragmentContext();
        // The visibility flag lives in the fragment context, so buttons hidden before recreation
        // are hidden again.
        if(!context.hasVisibleControls()){
            mapFragment.onHideControls(backButton, layersButton, locationButton);
        }
    }

    @Override
    protected void onCreateItem(final EarthquakeModel target) {
        Log.d("MapActivity","onCreateItem...");
        EarthquakeModel earthquake=target;
        //Start requesting the activity context.
        final EarthquakeCartographicActivityContext context=getAppActivityContext();
        //Get the entire earthquake list from the context.
        final ArrayList<EarthquakeModel> earthquakes=context.getEarthquakes();
        //Make sure the activity context has a current list.
        final int index=earthquakes.indexOf(target);
        // indexOf relies on EarthquakeModel equality. An unknown target is appended and stored
        // back in the context. A known one is replaced by the list's own instance, so the fragment
        // works with the shared object.
        if(index==-1){
            earthquakes.add(target);
            //Cache the earthquake list in the activity context.
            context.setEarthquakes(earthquakes);
        }else{
            earthquake=earthquakes.get(index);
        }
        //Start the creation of the earthquake data.
        mapFragment.onCreateItem(earthquake);
    }

    @Override
    public void onClick(final View view) {
        final int id=view.getId();
        final EarthquakeCartographicActivityContext context=getAppActivityContext();
        //The user has clicked on the "Back" button?
        if(id==R.id.exitFab){
            onBackItemSelected();
        //The user has clicked on the "Layers" button?
        }else if(id==R.id.layersFab) {
            mapFragment.onLayersButtonClick(view);
        //The user has clicked on the "Location" button?
        }else if(id==R.id.locationFab){
            //Request the last known location.
            final Location location=context.getLocation();
            //Start the creation of the location feature.
            mapFragment.onLocationButtonClick(location);
        }else{
            // Only the three buttons register this listener, so any other id means a wiring error.
            throw new IllegalArgumentException("Unexpected id: "+id);
        }
    }

    @Override
    protected void onFeatureUpdate() {
        Log.d("MapActivity","onFeatureUpdate...");
        //Requests the global application context.
        final App application=getApp();
        //Start reading the global application state.
        final boolean markers=application.hasMarkers();
        final boolean circles=application.hasCircles();
        //Start reading the local fragment state.
        final boolean earthquakes=mapFragmentContext.hasEarthquake();
        //Recreate the Google Map features.
        if(markers||circles) {
            mapFragment.onCreateFeatures();
        }
        //Recreate the selected earthquake.
        if(earthquakes){
            // The stored earthquake is reselected with false, whereas a marker tap passes true.
            onSelect(mapFragmentContext.getEarthquake(),false);
        }
    }

    @Override
    public void onNavigationControlsUpdate() {
        Log.d("MapActivity","onNavigationControlsUpdate...");
        //Request the current fragment context.
        final MapFragmentContext context=mapFragment.getAppFragmentContext();
        //Read a fragment property.
        final boolean state=context.hasVisibleControls();
        //Hide or show the activity controls.
        if(state){
            mapFragment.onHideControls(backButton, layersButton, locationButton);
        }else{
            mapFragment.onShowControls(backButton, layersButton, locationButton);
        }
        //Enable or disable the navigation controls.
        context.setVisibleControls(!state);
    }

    @Override
    public void onPanelHide() {
        super.onPanelHide();
        //Remove the stored earthquake.
        mapFragment.onClearFocus();
    }

    @Override
    public DetailFragmentContext getDetailFragmentContext(final EarthquakeModel target) {
        //Update the detail context with the target earthquake.
        detailFragmentContext.setEarthquake(target);
        // The same context instance is returned each time, and its earthquake is overwritten on
        // every call.
        return detailFragmentContext;
    }
}
