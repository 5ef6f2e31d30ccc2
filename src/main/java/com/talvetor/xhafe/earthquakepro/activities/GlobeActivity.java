/*
 * Shows the earthquake list from StreamingService as markers on a globe, with a bottom sheet that
 * holds details of the chosen quake and a set of floating controls. onStart registers a local
 * broadcast receiver, asks the service to open or connect, and starts location updates; onStop
 * reverses each step and saves the chosen layer. Broadcasts reload markers, offer a retry after a
 * failed connection, or refresh reports for the open quake. Location fixes go into the static
 * MainActivity.mLocation, which both fragments and the location button read. Marker taps either
 * open the detail sheet or slide the controls in and out.
 */
package com.talvetor.xhafe.earthquakepro.activities;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeto.common.LocationProvider;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.StreamingService;
import com.almeto.common.WindowManager;
import com.almeto.common.models.City;
import com.almeto.common.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.dialogs.SpeedDialog;
import com.talvetor.xhafe.earthquakepro.fragments.DetailFragment;
import com.talvetor.xhafe.earthquakepro.fragments.GlobeFragment;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Takes callbacks from the globe fragment (marker selection), the detail fragment, the rotation
 * speed dialog and its own buttons, which all share one click handler.
 */
public class GlobeActivity extends AppCompatActivity implements GlobeFragment.OnMarkerSelectedListener,
        DetailFragment.OnListener, SpeedDialog.SpeedChanged, View.OnClickListener {

    /**
     * Static, so the globe fragment and later instances of this activity see the same value. It
     * starts at 7, is reloaded from preferences in onCreate, changed by the layer menu and saved
     * as "globeType" in onStop.
     */
    public static int layerType = 7;
    /**
     * Tag used to find the detail fragment again after the activity is recreated.
     */
    private final String FRAGMENT_DETAIL = "detailFragment";
    private GlobeFragment mGlobeFragment;
    private DetailFragment mDetailFragment;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private Earthquake mEarthquake;
    private LocationProvider mLocationProvider;
    private LinearLayoutCompat mLinearLayoutCompat;
    private FloatingActionButton mFabBack;
    private FloatingActionButton mFabLocation;
    private FloatingActionButton mFabRotation;
    private SharedPreferenceManager mSharedPreferenceManager;
    /**
     * True while the back button, side bar and location button are shown; showHideControls flips
     * it.
     */
    private boolean visibleControls = true;
    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are handled only while the
     * activity is started.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.talvetor.xhafe.earthquake.ACTION_FAILED":
                        if (mLinearLayoutCompat != null) {
                            // An indefinite snackbar stays until the user acts; its retry button
                            // asks the service to connect again.
                            final Snackbar snackbar = Snackbar.make(mLinearLayoutCompat, R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(R.string.retry, view -> StreamingService.sendIOOServiceIntent(GlobeActivity.this, "com.talvetor.xhafe.earthquake.ACTION_CONNECT"));
                            snackbar.show();
                        }
                        break;
                    case "com.talvetor.xhafe.earthquake.ACTION_COMPLETED":
                        if (mGlobeFragment != null) {
                            // Data has finished arriving, so the markers are rebuilt from the
                            // current list.
                            mGlobeFragment.setupMarkers();
                        }
                        break;
                    case "com.talvetor.xhafe.earthquake.ACTION_FELT":
                        if (mDetailFragment != null) {
                            // Asks the detail pane's client to reload the reports list for the
                            // quake it is showing.
                            mDetailFragment.getIOOClient().getReportsList(mEarthquake, 0, 1);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Receives fixes from the LocationProvider created in onCreate; updates run only between
     * onStart and onStop.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult location) {
            super.onLocationResult(location);
            // getLastLocation returns the newest fix in the batch, or null.
            Location newLocation = location.getLastLocation();
            // The shared location is replaced only when none is stored or when the new fix's
            // getAccuracy() value is smaller than the stored one. Both panes get the new value.
            if (newLocation != null && (MainActivity.mLocation == null || (MainActivity.mLocation.getAccuracy() > newLocation.getAccuracy()))) {
                // MainActivity.mLocation is static and shared, so the detail fragment created
                // later in setupDetailFragment also starts with this fix.
                MainActivity.mLocation = newLocation;
                if (mDetailFragment != null) {
                    mDetailFragment.setLocationView(MainActivity.mLocation);
                }
                if (mGlobeFragment != null) {
                    mGlobeFragment.setUserLocation(MainActivity.mLocation);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // setTheme must run before setContentView inflates the views, or the dark style is not
        // applied.
        if (mSharedPreferenceManager.isNightModeEnabled()) {
            //noinspection ResourceType
            setTheme(R.style.ThemeMapDark);
        }
        mLocationProvider = new LocationProvider(this, mLocationCallback);
        setContentView(R.layout.activity_globe);
        // Falls back to 7 when no layer has been saved yet.
        layerType = mSharedPreferenceManager.getGlobeType(7);
        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.detailLayout));
        // The detail sheet stays hidden until a marker is selected.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mLinearLayoutCompat = findViewById(R.id.sideBar);
        mFabBack = findViewById(R.id.fab);
        mFabLocation = findViewById(R.id.fabLocation);
        final FloatingActionButton mFabImagery = findViewById(R.id.fabImagery);
        mFabRotation = findViewById(R.id.fabRotation);

        mFabBack.setOnClickListener(this);
        mFabLocation.setOnClickListener(this);
        mFabImagery.setOnClickListener(this);
        mFabRotation.setOnClickListener(this);

        // After recreation the fragment manager has already restored both fragments, so they are
        // looked up by tag instead of being created again.
        if (savedInstanceState != null) {
            mGlobeFragment = (GlobeFragment) getSupportFragmentManager().findFragmentByTag("globeFragment");
            mDetailFragment = (DetailFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DETAIL);
        } else {
            mGlobeFragment = new GlobeFragment();
        }
        // isInLayout is true only for a fragment inflated from a layout tag; a fragment added by a
        // transaction is placed into fragmentView here.
        if (!mGlobeFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentView, mGlobeFragment, "globeFragment").commit();
        }
        // Prepares the detail pane for the first quake while the sheet is still hidden; nothing
        // happens when the list is null or empty.
        setupDetailFragment(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_FELT");
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_CONNECTED");
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_COMPLETED");
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_FAILED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        // An existing connection only needs the stream opened again; otherwise a full connect is
        // requested.
        if (StreamingService.isConnected()) {
            StreamingService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_OPEN");
        } else {
            StreamingService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CONNECT");
        }
        mLocationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stream is closed while the activity is not visible, and the layer choice is saved so
        // onCreate can restore it.
        StreamingService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CLOSE");
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
        mLocationProvider.stopLocationUpdates();
        mSharedPreferenceManager.saveInt("globeType", layerType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isChecked = true;
        final int id = item.getItemId();
        if (id == R.id.action_mapbox) {
            GlobeActivity.layerType = 0;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_terrain) {
            GlobeActivity.layerType = 1;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_toner) {
            GlobeActivity.layerType = 2;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_toner_lite) {
            GlobeActivity.layerType = 3;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_water) {
            GlobeActivity.layerType = 4;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_wikimedia) {
            GlobeActivity.layerType = 5;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_bing) {
            GlobeActivity.layerType = 7;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_boner) {
            layerType = 8;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_open_topo) {
            layerType = 6;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_humanitarian) {
            layerType = 9;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_carto_dark) {
            layerType = 10;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_carto_light) {
            layerType = 11;
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.chooseLayerType(layerType);
            }
        } else if (id == R.id.action_plates) {
            if (mGlobeFragment != null) {
                if (item.isChecked()) {
                    mGlobeFragment.removePlates();
                } else {
                    mGlobeFragment.setupPlates();
                }
            }
            isChecked = !item.isChecked();
            if (mSharedPreferenceManager != null)
                mSharedPreferenceManager.setShowPlates(isChecked);
        }
        // Layer items are always set checked; the plates item gets the flipped value worked out
        // above.
        item.setChecked(isChecked);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMarkerSelected(boolean isIdle, int position) {
        if (!isIdle) {
            showHideControls();
        } else {
            setupDetailFragment(position);
            if (mBottomSheetBehavior != null) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
        // The prompt appears only when fine location is not granted and no rationale is due, as on
        // a first request or after the user chose not to be asked again.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mFabBack != null) {
                Snackbar.make(mFabBack, R.string.accept_location_permission_to_view_distance, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, view -> ActivityCompat.requestPermissions(GlobeActivity.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0)).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Updates are restarted whatever the result, so a newly granted permission takes effect at
        // once.
        mLocationProvider.startLocationUpdates();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.fabImagery) {
            PopupMenu menu = new PopupMenu(this, view);
            final Menu optionsMenu = menu.getMenu();
            menu.getMenuInflater().inflate(R.menu.menu_layers, optionsMenu);
            // Popup items go through the same handler as the options menu; returning false leaves
            // the click unconsumed.
            menu.setOnMenuItemClickListener(item -> {
                onOptionsItemSelected(item);
                return false;
            });
            menu.show();
            // Check marks are set from the current layerType and the stored plates setting, so the
            // popup shows the present state each time it opens.
            setupLayersPopup(optionsMenu, layerType, mSharedPreferenceManager.isShowPlatesEnabled());
        } else if (id == R.id.fab) {
            finish();
        } else if (id == R.id.fabRotation) {
            // The icon is chosen from the state before toggleRotation runs below: a globe that is
            // not rotating is about to start, so the active icon is shown.
            if (mGlobeFragment != null && mGlobeFragment.isNotRotating()) {
                mFabRotation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_rotate_3d_active));
            } else {
                mFabRotation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_rotate_3d));
            }
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                if (mGlobeFragment.isNotRotating()) {
                    // The speed dialog opens only when rotation is being started, not when it is
                    // stopped.
                    SpeedDialog builder = new SpeedDialog(this);
                    builder.setTitle(getString(R.string.speed))
                            .setMessage(getString(R.string.speed_description));
                    builder.create();
                }
            }
            if (mGlobeFragment != null && mGlobeFragment.isVisible()) {
                mGlobeFragment.toggleRotation();
            }
        } else if (id == R.id.fabLocation) {
            if (mGlobeFragment != null) {
                // With no stored fix there is nothing to show, so the user is asked to enable
                // location instead.
                if (MainActivity.mLocation != null) {
                    mGlobeFragment.setUserLocation(MainActivity.mLocation);
                } else {
                    Toast.makeText(this, R.string.enable_gps_to_use_feature, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onSpeedChanged(int speed) {
        // One is added to the chosen speed, so a speed of 0 becomes a duration of 1.
        mGlobeFragment.setDuration(speed + 1);
    }

    @Override
    public void onCitiesLoaded(ArrayList<City> cities) {

    }

    private void setupDetailFragment(int position) {
        final ArrayList<Earthquake> listQuakes = StreamingService.getEarthquakes();
        // The bounds check skips positions past the end; with three quakes, position 3 leaves the
        // current pane as it is.
        if (listQuakes != null && position < listQuakes.size()) {
            mEarthquake = listQuakes.get(position);
            // A new fragment replaces the previous one under the same tag, so the broadcast
            // receiver and location callback reach the current pane.
            mDetailFragment = DetailFragment.newInstanceWithLocation(mEarthquake, MainActivity.mLocation);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment2, mDetailFragment, FRAGMENT_DETAIL).commit();
        }
    }

    /**
     * Uses the same numbering as onOptionsItemSelected, for example 7 checks the bing item and 6
     * the open topo item; a number outside 0 to 11 leaves no layer item checked.
     */
    private void setupLayersPopup(Menu menu, int layer, boolean showPlates) {
        menu.findItem(R.id.action_plates).setChecked(showPlates);
        switch (layer) {
            case 1:
                menu.findItem(R.id.action_terrain).setChecked(true);
                break;
            case 0:
                menu.findItem(R.id.action_mapbox).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.action_toner).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.action_toner_lite).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.action_water).setChecked(true);
                break;
            case 5:
                menu.findItem(R.id.action_wikimedia).setChecked(true);
                break;
            case 7:
                menu.findItem(R.id.action_bing).setChecked(true);
                break;
            case 8:
                menu.findItem(R.id.action_boner).setChecked(true);
                break;
            case 6:
                menu.findItem(R.id.action_open_topo).setChecked(true);
                break;
            case 9:
                menu.findItem(R.id.action_humanitarian).setChecked(true);
                break;
            case 10:
                menu.findItem(R.id.action_carto_dark).setChecked(true);
                break;
            case 11:
                menu.findItem(R.id.action_carto_light).setChecked(true);
                break;
        }
    }

    private void showHideControls() {
        // 68dp converted to pixels is the slide distance: hiding moves the back button left, the
        // side bar right and the location button down, and showing returns each to zero offset.
        final int margin = (int) WindowManager.convertDpToPixel(68, this);
        final OvershootInterpolator interpolator = new OvershootInterpolator();
        if (visibleControls) {
            ViewCompat.animate(mFabBack).translationX(-margin).withLayer()
                    .setDuration(500L).setInterpolator(interpolator).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                @Override
                public void onAnimationEnd(View view) {
                    // The view is removed from layout only after it has slid out; a cancelled
                    // slide leaves it visible.
                    mFabBack.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(View view) {
                    mFabBack.setVisibility(View.VISIBLE);
                }
            }).start();
            ViewCompat.animate(mLinearLayoutCompat).translationX(margin).withLayer()
                    .setDuration(500L).setInterpolator(interpolator).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                @Override
                public void onAnimationEnd(View view) {
                    mLinearLayoutCompat.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(View view) {
                    mLinearLayoutCompat.setVisibility(View.VISIBLE);
                }
            }).start();
            ViewCompat.animate(mFabLocation).translationY(margin).withLayer()
                    .setDuration(500L).setInterpolator(interpolator).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                @Override
                public void onAnimationEnd(View view) {
                    mFabLocation.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(View view) {
                    mFabLocation.setVisibility(View.VISIBLE);
                }
            }).start();
        } else {
            ViewCompat.animate(mFabBack).translationX(0).withLayer()
                    .setDuration(500L).setInterpolator(interpolator).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    // Made visible at the start so the slide back in can be seen; a cancel hides
                    // it again.
                    mFabBack.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(View view) {
                }

                @Override
                public void onAnimationCancel(View view) {
                    mFabBack.setVisibility(View.GONE);
                }
            }).start();
            ViewCompat.animate(mLinearLayoutCompat).translationX(0).withLayer()
                    .setDuration(500L).setInterpolator(interpolator).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    mLinearLayoutCompat.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(View view) {
                }

                @Override
                public void onAnimationCancel(View view) {
                    mLinearLayoutCompat.setVisibility(View.GONE);
                }
            }).start();
            ViewCompat.animate(mFabLocation).translationY(0).withLayer()
                    .setDuration(500L).setInterpolator(interpolator).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    mFabLocation.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(View view) {
                }

                @Override
                public void onAnimationCancel(View view) {
                    mFabLocation.setVisibility(View.GONE);
                }
            }).start();
        }
        // The flag flips as soon as the animations start, so a second tap during a slide starts
        // the reverse animation.
        visibleControls = !visibleControls;
    }
}
