package com.lanbelix.analytics;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.DetailFragment;
import com.lanbelix.R;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.SharedPreferences;
import com.lanbelix.common.core.WindowManager;

/**
 * Activity that hosts the map fragment together with its floating controls.
 */
public class MapActivity extends EarthquakeCartographicActivity implements View.OnClickListener {
    // The margin of the floating action buttons in dp.
    protected final int FAB_MARGIN_IN_DP = 16;
    // Floating action back button.
    protected FloatingActionButton backButton;
    // Floating action layers button.
    protected FloatingActionButton layersButton;
    // Floating action location button.
    protected FloatingActionButton locationButton;
    // The reference to the map fragment.
    protected MapFragment mapFragment;
    // Determines whether the controls are currently visible on screen.
    protected boolean hasVisibleControls = true;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Recover the fragments in case of a restart.
        if (savedInstanceState != null) {
            // On a restart the fragment manager has already recreated the fragments, so they are
            // looked up instead of created again.
            mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragmentView);
            detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.earthquakeDetailFragmentView);
        } else {
            mapFragment = new MapFragment();
        }

        // A fragment declared in the layout XML is already attached; only one created in code is
        // placed into the container.
        if (!mapFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mapFragmentView, mapFragment).commit();
        }
    }

    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);
        // Set up the default exit button for the view.
        backButton = findViewById(R.id.exitFab);
        backButton.setOnClickListener(this);
        // Set up the possible layer button for the view.
        layersButton = findViewById(R.id.layersFab);
        layersButton.setOnClickListener(this);
        // Set up the possible location button for the view.
        locationButton = findViewById(R.id.locationFab);
        locationButton.setOnClickListener(this);

        int margin_in_px = (int) WindowManager.convertDpToPixel(FAB_MARGIN_IN_DP, this);
        // The status bar height is added to the top margin so the buttons sit below it; the
        // location button keeps its layout margins.
        int top = margin_in_px + getStatusBarSize();
        WindowManager.setMargins(backButton, margin_in_px, top, margin_in_px, margin_in_px);
        WindowManager.setMargins(layersButton, margin_in_px, top, margin_in_px, margin_in_px);
    }

    @Override
    protected void onCreateItemView(@NonNull EarthquakeModel model) {
        mapFragment.onCreateItemView(model);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItemId = item.getItemId();

        if (menuItemId == R.id.action_hybrid) {
            onHybridItemSelected();
        } else if (menuItemId == R.id.action_terrain) {
            onTerrainItemSelected();
        } else if (menuItemId == R.id.action_markers) {
            onMarkersItemSelected(item);
        } else if (menuItemId == R.id.action_plates) {
            onPlatesItemSelected(item);
        }

        // The parent handler always runs after the local handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles clicks on the floating action buttons.
     * @param view The View that was clicked
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        if (viewId == R.id.exitFab) {
            onBackItemSelected();
        } else if (viewId == R.id.layersFab) {
            onLayersButtonClicked(view);
        } else if (viewId == R.id.locationFab) {
            onLocationButtonClicked();
        }
    }

    /**
     * This method executes the logic associated with the feature update.
     */
    @Override
    protected void onFeatureUpdate() {
        mapFragment.onCreateFeatures();
    }

    /**
     * Method used to toggle the visibility of the control fab's.
     */
    @Override
    public void onToggleControls() {
        // Calculate the number of pixels needed to move the controls off screen
        final int pixels = (int) WindowManager.convertDpToPixel(72, this);
        // Overshoot makes the buttons pass their target slightly and settle back.
        final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

        if (hasVisibleControls) {
            // Hiding moves back left, layers right and location down by 72 dp; showing returns all
            // three to their resting place.
            onAnimate(backButton, -pixels, 0f, overshootInterpolator, true);
            onAnimate(layersButton, pixels, 0f, overshootInterpolator, true);
            onAnimate(locationButton, 0f, pixels, overshootInterpolator,true);
        } else {
            onAnimate(backButton, 0f, 0f, overshootInterpolator,false);
            onAnimate(layersButton, 0f, 0f, overshootInterpolator,false);
            onAnimate(locationButton, 0f, 0f, overshootInterpolator,false);
        }

        // Toggle the controls
        hasVisibleControls = !hasVisibleControls;
    }

    /**
     * The method requests that the Fragment holding the Maply instance enables the map overlay called
     * hybrid.
     */
    protected void onHybridItemSelected() {
        mapFragment.onActivateHybridStyle();
        // The choice is saved so the layers menu and later sessions show the same style.
        getSharedPreferences().setShowHybridMap(true);
    }

    /**
     * The method requests that the Fragment holding the Maply instance disables the map overlay and switches
     * the basic map layer to display a terrain like map style.
     */
    protected void onTerrainItemSelected() {
        mapFragment.onActivateTerrainStyle();
        getSharedPreferences().setShowHybridMap(false);
    }

    /**
     * This method will toggle the earthquake markers on the map.
     * @param item The selected menu item.
     */
    protected void onMarkersItemSelected(@NonNull MenuItem item) {
        // While a map task is running the toggle is refused, and the saved preference stays as it
        // was.
        if (mapFragment.hasTaskRunning()) {
            showSnackBar(R.string.task_running);
            return;
        }
        // The item's checked state still shows the old setting, taken from preferences when the
        // menu opened, so inverting it gives the requested one.
        final boolean check = !item.isChecked();

        if (check) {
            mapFragment.onCreateFeatures();
        } else {
            mapFragment.onRemoveFeatures();
        }

        getSharedPreferences().setShowMarkers(check);
    }

    /**
     * This method will toggle the tectonic plates on the map.
     * @param item The selected menu item.
     */
    protected void onPlatesItemSelected(MenuItem item) {
        // This uses the same guard as the marker toggle, so the plate preference is left unchanged
        // while a task runs.
        if (mapFragment.hasTaskRunning()) {
            showSnackBar(R.string.task_running);
            return;
        }

        // The checked state holds the old setting, so inverting it gives the requested one.
        final boolean check = !item.isChecked();

        if (check) {
            mapFragment.onCreatePlates();
        } else {
            mapFragment.onRemovePlates();
        }

        getSharedPreferences().setShowPlates(check);
    }

    /**
     * Method used to show the modified popup menu.
     * @param view The view to anchor the popup menu.
     */
    protected void onLayersButtonClicked(@NonNull View view) {
        final SharedPreferences sharedPreferences = getSharedPreferences();
        final PopupMenu popup = new PopupMenu(this, view);
        final Menu menu = popup.getMenu();
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_layers_map, menu);
        // Clicks go back through onOptionsItemSelected, so menu and item handling share one path.
        popup.setOnMenuItemClickListener((item) -> {
            // Forward back the click event.
            onOptionsItemSelected(item);
            // Returning false leaves the click unconsumed by this listener.
            return false;
        });

        // Display popup menu
        popup.show();

        // Check marks are set from saved preferences each time the menu opens, which the toggle
        // handlers rely on when they invert them.
        if (sharedPreferences.isHybridMapEnabled()) {
            menu.findItem(R.id.action_hybrid).setChecked(true);
        } else {
            menu.findItem(R.id.action_terrain).setChecked(true);
        }

        menu.findItem(R.id.action_markers).setChecked(sharedPreferences.isShowMarkersEnabled());
        menu.findItem(R.id.action_plates).setChecked(sharedPreferences.isShowPlatesEnabled());
        mapFragment.onCancel();
    }

    /**
     * This button pans the camera to the current users location.
     */
    protected void onLocationButtonClicked() {
        Location location = getLocation();

        // Without a known location the camera is not moved and the user is prompted instead.
        if (location == null) {
            showSnackBar(R.string.enable_location_services_to_use_feature);
            return;
        }

        mapFragment.onAnimateCamera(location);
    }
}
