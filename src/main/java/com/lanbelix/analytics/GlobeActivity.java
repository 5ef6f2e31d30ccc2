/*
 * Hosts a globe fragment inside the cartographic activity, with floating buttons to exit, move to
 * the user's location, pick layers and rotate the globe. Layer choices come from a popup menu
 * whose clicks run through onOptionsItemSelected. Tile set items store a code in the static
 * tileSetCode and pass it to the fragment. Overlay items add or remove features and save their new
 * state to shared preferences, and onShowPopup marks the menu from those saved values. Menu and
 * click handlers return early unless the globe fragment is visible, and onCreate must set
 * globeFragment before any handler runs.
 */
package com.lanbelix.analytics;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.DetailFragment;
import com.lanbelix.R;
import com.lanbelix.common.core.DefaultLocalisableActivityCallback;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.SharedPreferences;
import com.lanbelix.common.core.WindowManager;

public class GlobeActivity extends EarthquakeCartographicActivity
        implements View.OnClickListener, View.OnLongClickListener,
        GlobeSpeedDialogObserver {

    /**
     * Current tile set code, shared by all instances. Both this field and the preference read fall
     * back to 7. It is saved under "globeType" after each menu choice.
     */
    public static int tileSetCode = 7;

    /**
     * True while the exit button, side bar and location button are on screen; onToggleControls
     * flips it.
     */
    protected boolean hasVisibleControls;

    /**
     * Last speed chosen in the speed dialog; the fragment receives this value plus one.
     */
    protected int rotationSpeed = 5;

    protected GlobeFragment globeFragment;

    protected FloatingActionButton backButton;
    protected FloatingActionButton locationButton;
    protected FloatingActionButton rotationButton;

    protected LinearLayoutCompat linearLayoutCompat;

    public GlobeActivity() {
        this.hasVisibleControls = true;
    }

    /**
     * Does nothing, so an earthquake passed in the launching intent opens no item view on this
     * screen.
     */
    @Override
    protected void onCreateItemView(@NonNull EarthquakeModel earthquakeModel) {

    }

    /**
     * Replaces the parent's callback rather than extending it, so location updates reach the globe
     * fragment but not the detail fragment.
     */
    @Override
    protected DefaultLocalisableActivityCallback onCreateLocationProviderCallback() {
        return new DefaultLocalisableActivityCallback() {
            @Override
            protected void onLocationUpdate(@Nullable Location location) {
                if (globeFragment != null) {
                    globeFragment.onSelfLocationUpdate(location);
                }
                super.onLocationUpdate(location);
            }
        };
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_globe);

        SharedPreferences sharedPreferences = getSharedPreferences();
        // Replaces the static default with the saved choice, falling back to 7 when none is saved.
        tileSetCode = sharedPreferences.getGlobeTilesetCode(7);

        // After recreation the fragment manager has already restored the fragments, so the
        // existing instances are looked up by container id rather than created again.
        if (savedInstanceState != null) {
            globeFragment = (GlobeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.globeFragmentView);
            detailFragment = (DetailFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.earthquakeDetailFragmentView);
        } else {
            globeFragment = new GlobeFragment();
        }

        // Adds the fragment to its container unless the layout itself declares it.
        if (!globeFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.globeFragmentView, globeFragment).commit();
        }
    }

    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);

        linearLayoutCompat = findViewById(R.id.sideBar);
        backButton = findViewById(R.id.exitFab);
        locationButton = findViewById(R.id.locationFab);

        FloatingActionButton layersButton = findViewById(R.id.layersFab);
        rotationButton = findViewById(R.id.rotateFab);

        backButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        layersButton.setOnClickListener(this);
        rotationButton.setOnClickListener(this);
        rotationButton.setOnLongClickListener(this);
    }

    /**
     * Handles both options menu items and popup items. Each overlay handler reads isChecked before
     * the toggle below, so a checked item means the layer is on and will be removed.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Returns false without handling anything while the globe is not visible.
        if (!globeFragment.isVisible()) {
            return false;
        }

        if (id == R.id.action_mapbox) {
            onMapboxItemSelected();
        } else if (id == R.id.action_terrain) {
            onTerrainItemSelected();
        } else if (id == R.id.action_toner) {
            onTonerItemSelected();
        } else if (id == R.id.action_toner_lite) {
            onTonerLiteItemSelected();
        } else if (id == R.id.action_water) {
            onWaterItemSelected();
        } else if (id == R.id.action_wikimedia) {
            onWikimediaItemSelected();
        } else if (id == R.id.action_bing) {
            onBingLiteItemSelected();
        } else if (id == R.id.action_boner) {
            onBonerItemSelected();
        } else if (id == R.id.action_open_topo) {
            onOpenTopoItemSelected();
        } else if (id == R.id.action_humanitarian) {
            onHumanitarianItemSelected();
        } else if (id == R.id.action_carto_dark) {
            onCartoDarkItemSelected();
        } else if (id == R.id.action_carto_light) {
            onCartoLightItemSelected();
        } else if (id == R.id.action_markers) {
            onMarkersItemSelected(item);
        } else if (id == R.id.action_plates) {
            onPlatesItemSelected(item);
        } else if (id == R.id.action_country_count) {
            onCountryCountItemSelected(item);
        } else if (id == R.id.action_country_intensity) {
            onCountryIntensityItemSelected(item);
        } else if (id == R.id.action_region_count) {
            onRegionCountItemSelected(item);
        } else if (id == R.id.action_region_intensity) {
            onRegionIntensityItemSelected(item);
        }

        // The check is flipped for every item after its handler runs, including tile set items and
        // overlay items refused because a task was running. onShowPopup resets the marks from
        // preferences each time the popup opens.
        item.setChecked(!item.isChecked());
        SharedPreferences sharedPreferences = getSharedPreferences();
        // The code is saved even when a non-tile item was chosen, in which case the value is
        // unchanged.
        sharedPreferences.saveInt("globeType", tileSetCode);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onFeatureUpdate() {
        globeFragment.onActivateLayers();
    }

    /**
     * Hiding slides the exit button left, the side bar right and the location button down, each by
     * CONTROLS_SHIFT_DP converted to pixels; showing returns all three to zero translation.
     * Example at density 2: 72 dp is 144 px. The animation listener sets each view's visibility at
     * the end.
     */
    @Override
    public void onToggleControls() {
        int shiftPx = (int) WindowManager.convertDpToPixel(CONTROLS_SHIFT_DP, this);
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        if (hasVisibleControls) {
            onAnimate(backButton, -shiftPx, 0, overshootInterpolator, true);
            onAnimate(linearLayoutCompat, shiftPx, 0, overshootInterpolator, true);
            onAnimate(locationButton, 0, shiftPx, overshootInterpolator, true);
        } else {
            onAnimate(backButton, 0, 0, overshootInterpolator, false);
            onAnimate(linearLayoutCompat, 0, 0, overshootInterpolator, false);
            onAnimate(locationButton, 0, 0, overshootInterpolator, false);
        }
        hasVisibleControls = !hasVisibleControls;
    }

    /**
     * Taps are ignored while the globe is not visible.
     */
    @Override
    public void onClick(@NonNull View view) {
        int id = view.getId();

        if (!globeFragment.isVisible()) {
            return;
        }

        if (id == R.id.locationFab) {
            onLocationButtonClicked();
        } else if (id == R.id.exitFab) {
            onBackItemSelected();
        } else if (id == R.id.layersFab) {
            onLayersButtonClicked(view);
        } else if (id == R.id.rotateFab) {
            onRotationButtonClicked();
        }
    }

    /**
     * Only the rotate button handles long clicks; returning false for any other view leaves the
     * long click unconsumed.
     */
    @Override
    public boolean onLongClick(@NonNull View view) {
        int id = view.getId();
        if (id == R.id.rotateFab) {
            return onRotationButtonLongClicked();
        }
        return false;
    }

    /**
     * Example: the dialog reports 5, the field stores 5 and the fragment receives 6.
     */
    @Override
    public void onSpeedChanged(int newValue) {
        rotationSpeed = newValue;
        globeFragment.onSpeedChanged(rotationSpeed + 1);
    }

    /**
     * Without a known location, only a notice is shown. Otherwise the fragment first updates the
     * user's own position and then moves the camera to it.
     */
    protected void onLocationButtonClicked() {
        Location location = getLocation();
        if (location == null) {
            showSnackBar(R.string.enable_location_services_to_use_feature);
            return;
        }
        globeFragment.onSelfLocationUpdate(location);
        globeFragment.onMoveCameraToSelf();
    }

    /**
     * The listener forwards the item and returns false, reporting the click as unhandled. Check
     * marks are applied after show(), from saved preferences and the current tileSetCode.
     */
    protected void onLayersButtonClicked(@NonNull View view) {
        PopupMenu popup = new PopupMenu(this, view);
        Menu menu = popup.getMenu();

        popup.getMenuInflater().inflate(R.menu.menu_layers_globe, menu);

        popup.setOnMenuItemClickListener(item -> {
            onOptionsItemSelected(item);
            return false;
        });

        popup.show();

        onShowPopup(menu, tileSetCode);
    }

    /**
     * The colour is chosen before the toggle: starting rotation tints the button with the
     * secondary colour, and stopping it uses the on-surface colour. The speed dialog is built only
     * when rotation is about to start.
     */
    protected void onRotationButtonClicked() {
        @ColorInt int filter;
        if (globeFragment.isNotRotating()) {
            filter = MaterialColors.getColor(
                    this, R.attr.colorSecondary, null);
        } else {
            filter = MaterialColors.getColor(
                    this, R.attr.colorOnSurface, null);
        }

        if (globeFragment.isNotRotating()) {
            new GlobeSpeedDialog.Builder(this)
                    .title(getString(R.string.speed))
                    .description(getString(R.string.speed_description))
                    .value(rotationSpeed).build();
        }

        globeFragment.onToggleRotation();
        rotationButton.setColorFilter(filter);
    }

    /**
     * Builds the speed dialog only while the globe is rotating and then consumes the long click.
     * While the globe is still, it returns false.
     */
    protected boolean onRotationButtonLongClicked() {
        if (!globeFragment.isNotRotating()) {
            new GlobeSpeedDialog.Builder(this)
                    .title(getString(R.string.speed))
                    .description(getString(R.string.speed_description))
                    .value(rotationSpeed).build();
            return true;
        }
        return false;
    }

    /**
     * Each tile set handler stores its code and passes the same number to the fragment. The codes
     * 0 to 11 must match the branches in onShowPopup, which map them back to menu items.
     */
    protected void onMapboxItemSelected() {
        tileSetCode = 0;
        globeFragment.onTileSetSelected(0);
    }

    protected void onTerrainItemSelected() {
        tileSetCode = 1;
        globeFragment.onTileSetSelected(1);
    }

    protected void onTonerItemSelected() {
        tileSetCode = 2;
        globeFragment.onTileSetSelected(2);
    }

    protected void onTonerLiteItemSelected() {
        tileSetCode = 3;
        globeFragment.onTileSetSelected(3);
    }

    protected void onWaterItemSelected() {
        tileSetCode = 4;
        globeFragment.onTileSetSelected(4);
    }

    protected void onWikimediaItemSelected() {
        tileSetCode = 5;
        globeFragment.onTileSetSelected(5);
    }

    /**
     * This item uses code 7 and the open topo item uses 6, so the codes do not follow the order of
     * these methods.
     */
    protected void onBingLiteItemSelected() {
        tileSetCode = 7;
        globeFragment.onTileSetSelected(7);
    }

    protected void onBonerItemSelected() {
        tileSetCode = 8;
        globeFragment.onTileSetSelected(8);
    }

    protected void onOpenTopoItemSelected() {
        tileSetCode = 6;
        globeFragment.onTileSetSelected(6);
    }

    protected void onHumanitarianItemSelected() {
        tileSetCode = 9;
        globeFragment.onTileSetSelected(9);
    }

    protected void onCartoDarkItemSelected() {
        tileSetCode = 10;
        globeFragment.onTileSetSelected(10);
    }

    protected void onCartoLightItemSelected() {
        tileSetCode = 11;
        globeFragment.onTileSetSelected(11);
    }

    /**
     * Every overlay handler follows one pattern. It refuses with a notice while the fragment runs
     * a task, removes the layer if the item is checked and creates it otherwise, then saves the
     * negation of the pre-toggle state, which is the new state. Example: an unchecked item creates
     * the markers and saves true.
     */
    protected void onMarkersItemSelected(@NonNull MenuItem item) {
        if (globeFragment.hasTaskRunning()) {
            showSnackBar(R.string.task_running);
            return;
        }
        if (item.isChecked()) {
            globeFragment.onRemoveMarkers();
        } else {
            globeFragment.onCreateMarkers();
        }
        getSharedPreferences().setShowMarkers(!item.isChecked());
    }

    protected void onPlatesItemSelected(@NonNull MenuItem item) {
        if (globeFragment.hasTaskRunning()) {
            showSnackBar(R.string.task_running);
            return;
        }
        if (item.isChecked()) {
            globeFragment.onRemovePlates();
        } else {
            globeFragment.onCreatePlates();
        }
        getSharedPreferences().setShowPlates(!item.isChecked());
    }

    /**
     * Country layers use the countries raw resource keyed by the ISO_A3 property; the region
     * layers below use the regions resource keyed by id.
     */
    protected void onCountryCountItemSelected(@NonNull MenuItem item) {
        if (globeFragment.hasTaskRunning()) {
            showSnackBar(R.string.task_running);
            return;
        }
        if (item.isChecked()) {
            globeFragment.onRemoveCount();
        } else {
            globeFragment.onCreateCount(R.raw.countries, "ISO_A3");
        }
        getSharedPreferences().setShowCountryCount(!item.isChecked());
    }

    protected void onCountryIntensityItemSelected(@NonNull MenuItem item) {
        if (globeFragment.hasTaskRunning()) {
            showSnackBar(R.string.task_running);
            return;
        }
        if (item.isChecked()) {
            globeFragment.onRemoveIntensity();
        } else {
            globeFragment.onCreateIntensity(R.raw.countries, "ISO_A3");
        }
        getSharedPreferences().setShowCountryIntensity(!item.isChecked());
    }

    /**
     * Calls the same fragment count methods as the country handler, but with the regions data.
     */
    protected void onRegionCountItemSelected(@NonNull MenuItem item) {
        if (globeFragment.hasTaskRunning()) {
            showSnackBar(R.string.task_running);
            return;
        }
        if (item.isChecked()) {
            globeFragment.onRemoveCount();
        } else {
            globeFragment.onCreateCount(R.raw.regions, "id");
        }
        getSharedPreferences().setShowRegionCount(!item.isChecked());
    }

    protected void onRegionIntensityItemSelected(@NonNull MenuItem item) {
        if (globeFragment.hasTaskRunning()) {
            showSnackBar(R.string.task_running);
            return;
        }
        if (item.isChecked()) {
            globeFragment.onRemoveIntensity();
        } else {
            globeFragment.onCreateIntensity(R.raw.regions, "id");
        }
        getSharedPreferences().setShowRegionIntensity(!item.isChecked());
    }

    /**
     * Sets every overlay check from preferences, then checks the one tile item that matches code.
     * A code outside 0 to 11 leaves no tile item checked.
     */
    protected void onShowPopup(@NonNull Menu menu, int code) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        boolean showMarkers = sharedPreferences.isShowMarkersEnabled();
        boolean showPlates = sharedPreferences.isShowPlatesEnabled();
        boolean countryCount = sharedPreferences.isShowCountryCountEnabled();
        boolean regionCount = sharedPreferences.isShowRegionCountEnabled();
        boolean countryIntensity = sharedPreferences.isShowCountryIntensityEnabled();
        boolean regionIntensity = sharedPreferences.isShowRegionIntensityEnabled();

        menu.findItem(R.id.action_markers).setChecked(showMarkers);
        menu.findItem(R.id.action_plates).setChecked(showPlates);
        menu.findItem(R.id.action_country_count).setChecked(countryCount);
        menu.findItem(R.id.action_region_count).setChecked(regionCount);
        menu.findItem(R.id.action_country_intensity).setChecked(countryIntensity);
        menu.findItem(R.id.action_region_intensity).setChecked(regionIntensity);

        if (code == 0) {
            menu.findItem(R.id.action_mapbox).setChecked(true);
        } else if (code == 1) {
            menu.findItem(R.id.action_terrain).setChecked(true);
        } else if (code == 2) {
            menu.findItem(R.id.action_toner).setChecked(true);
        } else if (code == 3) {
            menu.findItem(R.id.action_toner_lite).setChecked(true);
        } else if (code == 4) {
            menu.findItem(R.id.action_water).setChecked(true);
        } else if (code == 5) {
            menu.findItem(R.id.action_wikimedia).setChecked(true);
        } else if (code == 6) {
            menu.findItem(R.id.action_open_topo).setChecked(true);
        } else if (code == 7) {
            menu.findItem(R.id.action_bing).setChecked(true);
        } else if (code == 8) {
            menu.findItem(R.id.action_boner).setChecked(true);
        } else if (code == 9) {
            menu.findItem(R.id.action_humanitarian).setChecked(true);
        } else if (code == 10) {
            menu.findItem(R.id.action_carto_dark).setChecked(true);
        } else if (code == 11) {
            menu.findItem(R.id.action_carto_light).setChecked(true);
        }
    }

    /**
     * Always zero, so the sheet's slide callback sets no top padding on this screen.
     */
    @Override
    public int getStatusBarSize() {
        return 0;
    }
}
