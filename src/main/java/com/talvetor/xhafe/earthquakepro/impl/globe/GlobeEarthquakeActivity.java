/*
 * Shows a 3D globe of earthquakes with a bottom-sheet detail pane and floating buttons for going
 * back, centring on the user, choosing a map layer and toggling rotation. The earthquake list is
 * held by EarthquakeStreamService: onStart asks the service to open or connect and listens for its
 * local broadcasts, and a completed load makes the globe fragment redraw its markers. A marker
 * selection reports a list position through onMarkerSelected, which loads that earthquake into the
 * detail fragment; a deselection slides the controls out or back in. Location fixes are stored in
 * the static ListEarthquakeActivity.mLocation, which both fragments and the location button read.
 * The chosen layer is kept in the static layerType and saved to preferences in onStop.
 */
package com.talvetor.xhafe.earthquakepro.impl.globe;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeto.common.impl.LocationProvider;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.WindowManager;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.EarthquakeNearBy;
import com.almeto.common.impl.services.EarthquakeStreamService;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.earthquake.EarthquakeFragment;
import com.talvetor.xhafe.earthquakepro.impl.list.ListEarthquakeActivity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class GlobeEarthquakeActivity extends AppCompatActivity implements GlobeEarthquakeFragment.OnMarkerSelectedListener,
        EarthquakeFragment.OnListener, GlobeEarthquakeSpeedDialog.SpeedChanged, View.OnClickListener {

    /**
     * Static, so the layer number is shared by every instance of this activity and outlives a
     * recreation; it starts at 7, is overwritten from preferences in onCreate, changed by the
     * layer menu and written back under "globeType" in onStop. The numbers must match both the
     * assignments in onOptionsItemSelected and the cases in setupLayersPopup.
     */
    public static int layerType = 7;
    /**
     * Tag under which the detail fragment is added, so onCreate can find it again after
     * recreation.
     */
    private final String FRAGMENT_DETAIL = "detailFragment";
    private LinearLayoutCompat mLinearLayoutCompat;
    private FloatingActionButton mFabBack;
    private FloatingActionButton mFabLocation;
    private FloatingActionButton mFabRotation;
    private GlobeEarthquakeFragment mGlobeEarthquakeFragment;
    private EarthquakeFragment mEarthquakeFragment;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private SharedPreferenceManager mSharedPreferenceManager;
    private Earthquake mEarthquake;
    /**
     * True while the back button, side bar and location button are on screen; showHideControls
     * reads it to pick a direction and then flips it.
     */
    private boolean visibleControls = true;

    /**
     * Built with mLocationCallback in onCreate; its updates run only between onStart and onStop.
     */
    private LocationProvider mLocationProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        // The theme has to be set before setContentView inflates the layout, or the dark style
        // would not reach these views.
        if (mSharedPreferenceManager.isNightModeEnabled())
            setTheme(R.style.ThemeMapDark);

        mLocationProvider = new LocationProvider(this, mLocationCallback);

        setContentView(R.layout.activity_globe);

        // 7, the same value the field starts with, is passed as the default.
        layerType = mSharedPreferenceManager.getGlobeType(7);

        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.detailLayout));
        // The detail sheet starts hidden and is only raised to collapsed once a marker is
        // selected.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        mLinearLayoutCompat = findViewById(R.id.sideBar);
        mFabBack = findViewById(R.id.fab);
        mFabLocation = findViewById(R.id.fabLocation);
        FloatingActionButton mFabImagery = findViewById(R.id.fabImagery);
        mFabRotation = findViewById(R.id.fabRotation);

        mFabBack.setOnClickListener(this);
        mFabLocation.setOnClickListener(this);
        mFabImagery.setOnClickListener(this);
        mFabRotation.setOnClickListener(this);

        // After recreation the FragmentManager has already restored both fragments, so they are
        // looked up by tag rather than built again; a fresh start creates only the globe fragment.
        if (savedInstanceState != null) {
            mGlobeEarthquakeFragment = (GlobeEarthquakeFragment) getSupportFragmentManager().findFragmentByTag("globeFragment");
            mEarthquakeFragment = (EarthquakeFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DETAIL);
        } else {
            mGlobeEarthquakeFragment = new GlobeEarthquakeFragment();
        }

        // Places the globe fragment in the fragmentView container under the same tag used for the
        // lookup above.
        if (!mGlobeEarthquakeFragment.isInLayout())
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentView, mGlobeEarthquakeFragment,
                    "globeFragment").commit();

        // Preloads the earthquake at position 0, if the service already holds one, into the still
        // hidden detail pane.
        setupDetailFragment(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so these broadcasts only reach the receiver
        // while the activity is visible.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_FELT");
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_CONNECTED");
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_COMPLETED");
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_FAILED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        // An existing stream connection is only reopened, otherwise a new connection is requested;
        // onStop sends the matching ACTION_CLOSE.
        if (EarthquakeStreamService.isConnected()) {
            EarthquakeStreamService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_OPEN");
        } else {
            EarthquakeStreamService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CONNECT");
        }

        // Paired with stopLocationUpdates in onStop.
        mLocationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();

        EarthquakeStreamService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CLOSE");
        if (mBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

        mLocationProvider.stopLocationUpdates();

        // Persists the layer picked during this visit so onCreate can restore it next time.
        mSharedPreferenceManager.saveInt("globeType", layerType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Layer items always end up checked; only the plates item can have its check mark cleared.
        boolean isChecked = true;

        // Each layer item writes its fixed number into layerType, the value later saved and read
        // back by setupLayersPopup; the globe is only told to switch while its fragment is
        // visible.
        if (item.getItemId() == R.id.action_mapbox) {
            layerType = 0;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);
        } else if (item.getItemId() == R.id.action_terrain) {
            layerType = 1;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);
        } else if (item.getItemId() == R.id.action_toner) {
            layerType = 2;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);
        } else if (item.getItemId() == R.id.action_toner_lite) {
            layerType = 3;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);
        } else if (item.getItemId() == R.id.action_water) {
            layerType = 4;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);
        } else if (item.getItemId() == R.id.action_wikimedia) {
            layerType = 5;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);
        } else if (item.getItemId() == R.id.action_bing) {
            layerType = 7;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);
        } else if (item.getItemId() == R.id.action_boner) {
            layerType = 8;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);

        } else if (item.getItemId() == R.id.action_open_topo) {
            layerType = 6;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);

        } else if (item.getItemId() == R.id.action_humanitarian) {
            layerType = 9;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);

        } else if (item.getItemId() == R.id.action_carto_dark) {
            layerType = 10;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);

        } else if (item.getItemId() == R.id.action_carto_light) {
            layerType = 11;

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.chooseLayerType(layerType);
        } else if (item.getItemId() == R.id.action_plates) {
            // item.isChecked() still holds the state from before this tap: checked means plates
            // are showing, so they are removed; unchecked means they are added.
            if (mGlobeEarthquakeFragment != null) {
                if (item.isChecked())
                    mGlobeEarthquakeFragment.removePlates();
                else
                    mGlobeEarthquakeFragment.setupPlates();
            }
            // The new state is the inverse, e.g. a checked item gives false, which is both stored
            // in preferences and applied to the item below.
            isChecked = !item.isChecked();

            if (mSharedPreferenceManager != null)
                mSharedPreferenceManager.setShowPlates(isChecked);
        }

        item.setChecked(isChecked);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMarkerSelected(boolean isSelected, int position) {
        // A selection loads the earthquake at that position of the service's list and raises the
        // sheet from hidden to collapsed; a deselection toggles the side controls instead.
        if (isSelected) {
            setupDetailFragment(position);

            if (mBottomSheetBehavior != null)
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            showHideControls();
        }

        // shouldShowRequestPermissionRationale is false before the first request as well as after
        // a permanent denial, so in those cases an indefinite snackbar offers to ask for fine
        // location; the answer comes back to onRequestPermissionsResult with request code 0.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (mFabBack != null) {
                Snackbar.make(mFabBack, R.string.accept_location_permission_to_view_distance, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, view -> ActivityCompat.requestPermissions(GlobeEarthquakeActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                0))
                        .show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location updates are restarted after any permission result, whatever the request code
        // and whether or not it was granted.
        mLocationProvider.startLocationUpdates();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabLocation) {
            if (mGlobeEarthquakeFragment != null) {
                // Uses the shared fix from ListEarthquakeActivity; while none is stored, a toast
                // asks for GPS instead.
                if (ListEarthquakeActivity.mLocation != null)
                    mGlobeEarthquakeFragment.setUserLocation(ListEarthquakeActivity.mLocation);
                else
                    Toast.makeText(this, R.string.enable_gps_to_use_feature, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.fab) {
            finish();
        } else if (v.getId() == R.id.fabImagery) {
            PopupMenu popupMenu = new PopupMenu(this, v);
            Menu menu = popupMenu.getMenu();
            // Popup items are routed to onOptionsItemSelected, so the popup and the options menu
            // share one handler.
            popupMenu.getMenuInflater().inflate(R.menu.menu_layers, menu);
            popupMenu.setOnMenuItemClickListener(item -> {
                onOptionsItemSelected(item);
                return false;
            });
            popupMenu.show();
            // Runs after show() on the same inflated menu, marking the current layer and the
            // stored plates setting.
            setupLayersPopup(menu, layerType, mSharedPreferenceManager.isShowPlatesEnabled());
        } else if (v.getId() == R.id.fabRotation) {
            // isNotRotating is read before toggleRotation below flips it, so a globe that is not
            // rotating yet gets the active icon because this tap starts it, and a rotating one
            // gets the plain icon.
            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isNotRotating()) {
                mFabRotation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_rotate_3d_active));
            } else {
                mFabRotation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_rotate_3d));
            }

            // The speed dialog is only created when rotation is about to start; it receives this
            // activity, which implements SpeedChanged.
            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible() && mGlobeEarthquakeFragment.isNotRotating())
                new GlobeEarthquakeSpeedDialog(this)
                        .setTitle(getString(R.string.speed))
                        .setMessage(getString(R.string.speed_description))
                        .create();

            if (mGlobeEarthquakeFragment != null && mGlobeEarthquakeFragment.isVisible())
                mGlobeEarthquakeFragment.toggleRotation();
        }
    }

    @Override
    public void onCitiesLoaded(ArrayList<EarthquakeNearBy> cities) {
    }

    @Override
    public void onSpeedChanged(int speed) {
        // The dialog's value is shifted by one, so a speed of 0 becomes a duration of 1 and zero
        // never reaches the fragment.
        mGlobeEarthquakeFragment.setDuration(speed + 1);
    }

    private void setupDetailFragment(int position) {
        // Reads the service's shared list directly; a null list or a position past its end, e.g.
        // position 5 with 5 earthquakes, leaves mEarthquake and the current detail fragment
        // unchanged.
        ArrayList<Earthquake> newEarthquakes = EarthquakeStreamService.getEarthquakes();
        if (newEarthquakes != null && position < newEarthquakes.size()) {
            // Kept so the ACTION_FELT broadcast can request reports for the same earthquake the
            // pane shows.
            mEarthquake = newEarthquakes.get(position);
            // Each selection builds a new detail fragment carrying the last stored location and
            // swaps it into fragment2 under the lookup tag.
            mEarthquakeFragment = EarthquakeFragment.newInstanceWithLocation(mEarthquake, ListEarthquakeActivity.mLocation);

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment2, mEarthquakeFragment,
                    FRAGMENT_DETAIL).commit();
        }
    }

    private void setupLayersPopup(Menu menu, int type, boolean isPlatesVisible) {
        // Sets the plates item from the preference, then checks the item matching type; this
        // switch is the reverse of the assignments in onOptionsItemSelected and must stay in step
        // with it. A type with no case checks no layer item.
        menu.findItem(R.id.action_plates).setChecked(isPlatesVisible);

        switch (type) {
            case 0:
                menu.findItem(R.id.action_mapbox).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.action_terrain).setChecked(true);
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
            case 6:
                menu.findItem(R.id.action_open_topo).setChecked(true);
                break;
            case 7:
                menu.findItem(R.id.action_bing).setChecked(true);
                break;
            case 8:
                menu.findItem(R.id.action_boner).setChecked(true);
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
            default:
                break;
        }
    }

    private void showHideControls() {
        // One offset, 68 dp converted to pixels and truncated to int, is used for all three
        // controls.
        int distance = (int) WindowManager.convertDpToPixel(68, this);
        OvershootInterpolator interpolator = new OvershootInterpolator();
        // Hiding: the back button slides left and the side bar right by that offset and the
        // location button slides down, each over 500 ms with an overshoot and drawn on a hardware
        // layer while moving.
        if (visibleControls) {
            ViewCompat.animate(mFabBack)
                    .translationX(-distance)
                    .withLayer()
                    .setDuration(500)
                    .setInterpolator(interpolator)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // Set to GONE only after the slide ends, so the button is seen
                            // leaving; a cancelled hide puts it back to visible.
                            mFabBack.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            mFabBack.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();

            ViewCompat.animate(mLinearLayoutCompat)
                    .translationX(distance)
                    .withLayer()
                    .setDuration(500)
                    .setInterpolator(interpolator)
                    .setListener(new ViewPropertyAnimatorListener() {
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
                    })
                    .start();

            ViewCompat.animate(mFabLocation)
                    .translationY(distance)
                    .withLayer()
                    .setDuration(500)
                    .setInterpolator(interpolator)
                    .setListener(new ViewPropertyAnimatorListener() {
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
                    })
                    .start();
        } else {
            // Showing: each control returns to zero translation with the same timing and
            // interpolator.
            ViewCompat.animate(mFabBack)
                    .translationX(0)
                    .withLayer()
                    .setDuration(500)
                    .setInterpolator(interpolator)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            // Made visible as the animation starts, because a hidden control was
                            // left GONE and would otherwise slide in unseen; a cancelled show
                            // hides it again.
                            mFabBack.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(View view) {

                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            mFabBack.setVisibility(View.GONE);
                        }
                    })
                    .start();

            ViewCompat.animate(mLinearLayoutCompat)
                    .translationX(0)
                    .withLayer()
                    .setDuration(500)
                    .setInterpolator(interpolator)
                    .setListener(new ViewPropertyAnimatorListener() {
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
                    })
                    .start();

            ViewCompat.animate(mFabLocation)
                    .translationY(0)
                    .withLayer()
                    .setDuration(500)
                    .setInterpolator(interpolator)
                    .setListener(new ViewPropertyAnimatorListener() {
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
                    })
                    .start();
        }

        // Flipped as soon as the animations are started, not when they end, so a second call
        // during a slide reverses the direction.
        visibleControls = !visibleControls;
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws, so intents without an action are dropped first.
            if (intent == null || intent.getAction() == null) return;

            String action = intent.getAction();
            switch (action) {
                case "com.talvetor.xhafe.earthquake.ACTION_COMPLETED":
                    if (mGlobeEarthquakeFragment != null) {
                        // A finished load lets the globe rebuild its markers from the service's
                        // list.
                        mGlobeEarthquakeFragment.setupMarkers();
                    }
                    break;
                case "com.talvetor.xhafe.earthquake.ACTION_FELT":
                    if (mEarthquakeFragment != null) {
                        // Asks the detail fragment's client to reload reports for the earthquake
                        // held in mEarthquake.
                        mEarthquakeFragment.getIOOClient().getReportsList(mEarthquake, 0, 1);
                    }
                    break;
                case "com.talvetor.xhafe.earthquake.ACTION_FAILED":
                    if (mLinearLayoutCompat != null) {
                        // The snackbar stays until dismissed; its retry action sends
                        // ACTION_CONNECT, the same request onStart makes when the service is not
                        // connected.
                        Snackbar snackbar = Snackbar.make(mLinearLayoutCompat, R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(R.string.retry, view -> EarthquakeStreamService.sendIOOServiceIntent(GlobeEarthquakeActivity.this,
                                "com.talvetor.xhafe.earthquake.ACTION_CONNECT"));
                        snackbar.show();
                    }
                    break;
            }
        }
    };

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);

            Location currentLocation = locationResult.getLastLocation();

            // A result can carry no location, in which case the stored fix is left as it is.
            if (currentLocation == null)
                return;

            // The fix is kept in the static ListEarthquakeActivity.mLocation, so the list screen
            // and the location button read the same value. It is replaced when nothing is stored
            // yet or when the stored fix's accuracy value is above the new one's.
            if (ListEarthquakeActivity.mLocation == null
                    || ListEarthquakeActivity.mLocation.getAccuracy() > currentLocation.getAccuracy()) {
                // Location.getAccuracy is a radius in meters, so a smaller value is more precise:
                // a stored 30 and a new 12 replaces the fix, while a new 50 keeps the stored one.
                ListEarthquakeActivity.mLocation = currentLocation;

                // Only a replaced fix is pushed on, to the detail fragment and to the globe's user
                // location.
                if (mEarthquakeFragment != null) {
                    mEarthquakeFragment.setLocationView(ListEarthquakeActivity.mLocation);
                }

                if (mGlobeEarthquakeFragment != null) {
                    mGlobeEarthquakeFragment.setUserLocation(ListEarthquakeActivity.mLocation);
                }
            }
        }
    };
}
