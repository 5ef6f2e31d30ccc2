/*
 * Hosts a globe fragment and a bottom-sheet detail fragment for the event picked on it, and keeps
 * the background EFPService told when the screen opens, reopens or closes. Local broadcasts from
 * the service refresh markers, show a retry prompt or reload reports. Location fixes go into the
 * static MainActivity.mCurrentLocation, where a fix is kept unless a more accurate one arrives,
 * and are passed on to both fragments. The tile style is a numeric code in the static globeType:
 * it is loaded from preferences in onCreate, changed from the layers popup (which reuses
 * onOptionsItemSelected) and saved in onStop. Selecting a marker builds a new detail fragment from
 * EFPService.mEventList by index; clearing the selection slides the on-screen controls in or out.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.EFPService;
import com.talvetor.xhafe.earthquakepro.controllers.LocationProvider;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.controllers.WindowManager;
import com.talvetor.xhafe.earthquakepro.models.City;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

@SuppressWarnings("all")
public class GlobeActivity extends AppCompatActivity implements GlobeFragment.OnMarkerSelectedListener,
        DetailFragment.OnListener, SpeedDialog.SpeedChanged, View.OnClickListener {
    /**
     * Fragment tags let onCreate find the restored fragments again after the activity is
     * recreated.
     */
    private static final String FRAGMENT_NAME = "globeFragment";
    private static final String FRAGMENT_NAME2 = "detailFragment";
    /**
     * Static, so the chosen tile code is shared with other classes and outlives this instance;
     * codes 0 to 11 match the menu items in setupLayersPopup.
     */
    public static int globeType;
    BottomSheetBehavior bottomSheetBehavior;
    FloatingActionButton fabLocation;
    FloatingActionButton fabBack;
    FloatingActionButton fabImagery;
    FloatingActionButton fabRotation;
    private LinearLayoutCompat sideBar;
    /**
     * Tracks whether the buttons and sidebar are on screen; showHideControls flips it on each
     * call.
     */
    private boolean visibleControls = true;
    private GlobeFragment globeFragment;
    private DetailFragment detailFragment;
    private SharedPreferenceManager prefManager;
    private LocationProvider locationProvider;

    /**
     * Turns each service broadcast action into a small code and then acts on it. ACTION_CONNECTED
     * maps to 0, which has no case below, so it does nothing; an unknown action stays -1 and is
     * ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so intents without an action
            // are skipped.
            if (intent != null && intent.getAction() != null) {
                final String action = intent.getAction();
                // 0 = connected, 1 = completed, 2 = failed, 3 = felt
                int type = -1;
                switch (action) {
                    case "com.talvetor.xhafe.earthquake.ACTION_CONNECTED":
                        type = 0;
                        break;
                    case "com.talvetor.xhafe.earthquake.ACTION_COMPLETED":
                        type = 1;
                        break;
                    case "com.talvetor.xhafe.earthquake.ACTION_FAILED":
                        type = 2;
                        break;
                    case "com.talvetor.xhafe.earthquake.ACTION_FELT":
                        type = 3;
                        break;
                }
                switch (type) {
                    // Load finished: the globe redraws its markers from the new data.
                    case 1:
                        if (globeFragment != null) {
                            globeFragment.markersTask();
                        }
                        break;
                    // Load failed: an indefinite snackbar offers a retry, which sends
                    // ACTION_CONNECT to the service.
                    case 2:
                        if (sideBar != null) {
                            final Snackbar s = Snackbar.make(sideBar, R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
                            s.setAction(R.string.retry, view -> {
                                Intent intent1 = new Intent(GlobeActivity.this, EFPService.class);
                                intent1.setAction("com.talvetor.xhafe.earthquake.ACTION_CONNECT");
                                startService(intent1);
                            });
                            s.show();
                        }
                        break;
                    // A felt report arrived: the open detail fragment fetches its reports again.
                    case 3:
                        if (detailFragment != null) {
                            detailFragment.getReports();
                        }
                        break;
                }
            }
        }
    };
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location newLocation = locationResult.getLastLocation();
            if (newLocation != null) {
                // The first fix is taken as is, whatever its accuracy.
                if (MainActivity.mCurrentLocation == null) {
                    MainActivity.mCurrentLocation = newLocation;
                    if (detailFragment != null) {
                        detailFragment.setLocation(MainActivity.mCurrentLocation);
                    }
                    if (globeFragment != null) {
                        globeFragment.setUserLocation(MainActivity.mCurrentLocation);
                    }
                } else {
                    // Accuracy is a radius, so smaller is better: a stored 50 m fix is replaced by
                    // a new 20 m one, but an 80 m fix is ignored even if it is newer.
                    if (MainActivity.mCurrentLocation.getAccuracy() > newLocation.getAccuracy()) {
                        MainActivity.mCurrentLocation = newLocation;
                        if (detailFragment != null) {
                            detailFragment.setLocation(MainActivity.mCurrentLocation);
                        }
                        if (globeFragment != null) {
                            globeFragment.setUserLocation(MainActivity.mCurrentLocation);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = SharedPreferenceManager.getInstance(this);
        // The theme has to be set before setContentView so the views are inflated with the dark
        // style.
        if (prefManager.isNightModeEnabled()) {
            setTheme(R.style.ThemeMapDark);
        }
        // Only built here; updates start in onStart and stop in onStop.
        locationProvider = new LocationProvider(this, locationCallback);
        setContentView(R.layout.activity_globe);
        globeType = prefManager.getGlobeType();
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.detailLayout));
        // The detail sheet stays hidden until a marker is selected.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sideBar = findViewById(R.id.sideBar);
        fabBack = findViewById(R.id.fab);
        fabLocation = findViewById(R.id.fabLocation);
        fabImagery = findViewById(R.id.fabImagery);
        fabRotation = findViewById(R.id.fabRotation);
        fabBack.setOnClickListener(this);
        fabLocation.setOnClickListener(this);
        fabImagery.setOnClickListener(this);
        fabRotation.setOnClickListener(this);
        // On a fresh start a new globe fragment is made; after recreation the fragment manager has
        // restored both fragments, so they are looked up by tag.
        if(savedInstanceState == null) {
            globeFragment = new GlobeFragment();
        } else {
            globeFragment = (GlobeFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAME);
            detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAME2);
        }
        // A fragment added by a transaction is not "in layout", so this attaches the globe under
        // its tag on each create.
        if (!globeFragment.isInLayout())
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, globeFragment, FRAGMENT_NAME).commit();
        // Prepares details for the first event when the list is already loaded; otherwise nothing
        // happens.
        setupDetailFragment(0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_FELT");
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_CONNECTED");
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_COMPLETED");
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_FAILED");
        // Paired with the unregister in onDestroy so the receiver lives exactly as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A plain start launches the service; if it is already running, ACTION_OPEN tells it the
        // screen is back.
        if (!EFPService.isServiceRunning(this, EFPService.class)) {
            startService(new Intent(this, EFPService.class));
        } else {
            Intent intent = new Intent(this, EFPService.class);
            intent.setAction("com.talvetor.xhafe.earthquake.ACTION_OPEN");
            startService(intent);
        }
        locationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() { super.onStop();
        // Location updates run only while the activity is visible, and the tile choice is saved
        // here so the next onCreate restores it.
        locationProvider.stopLocationUpdates();
        prefManager.saveInt("globeType", globeType);
    }

    @Override
    protected void onDestroy() {
        // ACTION_CLOSE tells the service this screen is gone before the receiver is removed.
        Intent intent = new Intent(this, EFPService.class);
        intent.setAction("com.talvetor.xhafe.earthquake.ACTION_CLOSE");
        startService(intent);
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each tile item checks itself, stores its code in globeType and applies it at once only
        // when the globe is visible; otherwise the code is used later. The codes must stay in step
        // with setupLayersPopup.
        switch (item.getItemId()) {
            case R.id.action_terrain:
                item.setChecked(true);
                globeType = 1;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_toner:
                item.setChecked(true);
                globeType = 2;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_toner_lite:
                item.setChecked(true);
                globeType = 3;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_water:
                item.setChecked(true);
                globeType = 4;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_openstreet:
                item.setChecked(true);
                globeType = 5;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_natural:
                item.setChecked(true);
                globeType = 6;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_bing:
                item.setChecked(true);
                globeType = 7;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_boner:
                item.setChecked(true);
                globeType = 8;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_humanitarian:
                item.setChecked(true);
                globeType = 9;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_carto_dark:
                item.setChecked(true);
                globeType = 10;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_carto_light:
                item.setChecked(true);
                globeType = 11;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            case R.id.action_mapbox:
                item.setChecked(true);
                // Mapbox is code 0, which is also what setupLayersPopup treats as the first case.
                globeType = 0;
                if (globeFragment != null && globeFragment.isVisible()) {
                    globeFragment.setMapTileType(globeType);
                }
                break;
            // The plates action is chosen from the item's state before it flips: when checked, the
            // plates are removed; when unchecked, they are loaded.
            case R.id.action_plates:
                if (globeFragment != null) {
                    if (item.isChecked()) {
                        globeFragment.removePlates();
                    } else {
                        globeFragment.platesTask();
                    }
                }
                // The flipped state is saved so the next popup shows it; for example, checked true
                // leads to removePlates and false is stored.
                boolean newVal = !item.isChecked();
                item.setChecked(newVal);
                if (prefManager != null) {
                    prefManager.setShowPlates(newVal);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deselection toggles the controls, and selection shows that event's details with the sheet
     * collapsed. In both cases, if fine location is not granted and no rationale is due, a
     * snackbar asks for it with request code 0.
     */
    @Override
    public void onMarkerSelected(final boolean selected, final int position) {
        if (!selected){
            showHideControls();
        } else {
            setupDetailFragment(position);
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again, so the prompt appears in both cases.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (fabBack != null) {
                Snackbar.make(fabBack, R.string.accept_location_permission_to_view_distance, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, view -> ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0))
                        .show();
            }
        }
    }

    @Override
    public void onCitiesLoaded(ArrayList<City> cities) {

    }

    /**
     * Location updates restart after any permission result, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationProvider.startLocationUpdates();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab: { finish(); break; }
            case R.id.fabLocation: {
                if (globeFragment != null) {
                    // Centers the globe on the stored fix; with no fix yet the user is asked to
                    // enable GPS.
                    if (MainActivity.mCurrentLocation != null) {
                        globeFragment.setUserLocation(MainActivity.mCurrentLocation);
                    } else {
                        Toast.makeText(this, R.string.enable_gps_to_use_feature, Toast.LENGTH_LONG).show();
                    }
                } break;
            }
            case R.id.fabRotation: {
                // The icon is chosen from the state before toggling: a still globe gets the active
                // icon because the toggle below starts rotation.
                if (globeFragment != null && globeFragment.isNotRotating()) {
                    fabRotation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_rotate_3d_active));
                } else {
                    fabRotation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_rotate_3d));
                }
                // The speed dialog opens only when rotation is about to start; its answer arrives
                // through onSpeedChanged.
                if (globeFragment != null && globeFragment.isVisible() && globeFragment.isNotRotating()) {
                    new SpeedDialog(this).setTitle(getString(R.string.speed))
                            .setMessage(getString(R.string.speed_description)).create();
                }
                if (globeFragment != null) {
                    if (globeFragment.isVisible()){
                        globeFragment.toggleRotation();
                    }
                }
                break;
            }
            case R.id.fabImagery: {
                PopupMenu popupMenu = new PopupMenu(this, view);
                Menu menu = popupMenu.getMenu();
                popupMenu.getMenuInflater().inflate(R.menu.menu_layers, menu);
                // Popup clicks reuse the options handler so both paths set globeType the same way.
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    onOptionsItemSelected(menuItem);
                    return false;
                });
                popupMenu.show();
                // Check marks are set on the same Menu object after show(), so the open popup
                // reflects the saved plates flag and tile code.
                setupLayersPopup(menu);
                break;
            }
        }
    }

    @Override
    public void onSpeedChanged(int value) {
        // The slider value is shifted by one, so a value of 0 gives a duration of 1.
        globeFragment.setDuration(value + 1);
    }

    private void setupDetailFragment(final int position) {
        // A null list or an index past its end leaves the previous detail fragment in place.
        if (EFPService.mEventList != null && position < EFPService.mEventList.size()) {
            // A new fragment is made for each selection and replaces the old one under the same
            // tag, carrying the current fix (possibly null).
            detailFragment = DetailFragment.newInstanceWithLocation(EFPService.mEventList.get(position), MainActivity.mCurrentLocation);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment2, detailFragment, FRAGMENT_NAME2).commit();
        }
    }

    private void setupLayersPopup(Menu menu) {
        // The plates check comes from preferences, not from the globe's current state.
        menu.findItem(R.id.action_plates).setChecked(prefManager.isShowPlatesEnabled());
        // Reverse of onOptionsItemSelected: the stored code marks its menu item; a code outside 0
        // to 11 leaves all tile items unchecked.
        switch (globeType) {
            case 0: {
                menu.findItem(R.id.action_mapbox).setChecked(true);
                break;
            }
            case 1: {
                menu.findItem(R.id.action_terrain).setChecked(true);
                break;
            }
            case 2: {
                menu.findItem(R.id.action_toner).setChecked(true);
                break;
            }
            case 3: {
                menu.findItem(R.id.action_toner_lite).setChecked(true);
                break;
            }
            case 4: {
                menu.findItem(R.id.action_water).setChecked(true);
                break;
            }
            case 5: {
                menu.findItem(R.id.action_openstreet).setChecked(true);
                break;
            }
            case 6: {
                menu.findItem(R.id.action_natural).setChecked(true);
                break;
            }
            case 7: {
                menu.findItem(R.id.action_bing).setChecked(true);
                break;
            }
            case 8: {
                menu.findItem(R.id.action_boner).setChecked(true);
                break;
            }
            case 9: {
                menu.findItem(R.id.action_humanitarian).setChecked(true);
                break;
            }
            case 10: {
                menu.findItem(R.id.action_carto_dark).setChecked(true);
                break;
            }
            case 11: {
                menu.findItem(R.id.action_carto_light).setChecked(true);
                break;
            }
        }
    }

    private void showHideControls() {
        // Slide duration in ms, and the slide distance in dp.
        int TOGGLE_DURATION = 500;
        int marginDp = 68;
        int margin = (int) WindowManager.convertDpToPixel(marginDp, this);
        OvershootInterpolator interpolator = new OvershootInterpolator();
        // Hiding slides the back button left, the sidebar right and the location button down by
        // the margin; each becomes GONE when its slide ends, and goes back to VISIBLE if
        // cancelled.
        if (visibleControls) {
            ViewCompat.animate(fabBack).translationX(-margin).withLayer().setDuration(TOGGLE_DURATION).setInterpolator(interpolator).setListener(
                    new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            fabBack.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            fabBack.setVisibility(View.VISIBLE);
                        }
                    }).start();
            ViewCompat.animate(sideBar).translationX(margin).withLayer().setDuration(TOGGLE_DURATION).setInterpolator(interpolator).setListener(
                    new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            sideBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            sideBar.setVisibility(View.VISIBLE);
                        }
                    }).start();
            ViewCompat.animate(fabLocation).translationY(margin).withLayer().setDuration(TOGGLE_DURATION).setInterpolator(interpolator).setListener(
                    new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            fabLocation.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            fabLocation.setVisibility(View.VISIBLE);
                        }
                    }).start();
        } else {
            // Showing slides each view back to its resting place. Each becomes VISIBLE at the
            // start, so it can be seen while moving in, and GONE again if cancelled.
            ViewCompat.animate(fabBack).translationX(0).withLayer().setDuration(TOGGLE_DURATION).setInterpolator(interpolator).setListener(
                    new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            fabBack.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            fabBack.setVisibility(View.GONE);
                        }
                    }).start();
            ViewCompat.animate(sideBar).translationX(0).withLayer().setDuration(TOGGLE_DURATION).setInterpolator(interpolator).setListener(
                    new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            sideBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            sideBar.setVisibility(View.GONE);
                        }
                    }).start();
            ViewCompat.animate(fabLocation).translationY(0).withLayer().setDuration(TOGGLE_DURATION).setInterpolator(interpolator).setListener(
                    new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            fabLocation.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            fabLocation.setVisibility(View.GONE);
                        }
                    }).start();
        }
        // Flipped right after the animations start, so a quick second call reverses them even
        // mid-slide.
        visibleControls = !visibleControls;
    }
}
