/*
 * Shows the earthquake map full screen by hosting a MapEarthquakeFragment, which is reused by tag
 * after recreation. It wires a back button and a my-location button and passes events from the
 * earthquake stream service to the fragment. Between onStart and onStop it listens for the
 * service's local broadcasts, asks the service to open or connect, and stores location fixes in
 * the static ListEarthquakeActivity.mLocation that other screens also read. When the fragment
 * reports through onMapLoaded that the map is ready, the launching intent decides whether the
 * camera goes to one event or to the default centre.
 */
package com.talvetor.xhafe.earthquakepro.impl.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeto.common.impl.LocationProvider;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.WindowManager;
import com.almeto.common.impl.services.EarthquakeStreamService;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.list.ListEarthquakeActivity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class MapEarthquakeActivity extends AppCompatActivity implements MapEarthquakeFragment.OnMapReady {

    /**
     * Read in onMapLoaded: when the activity is started with ACTION_OPEN_TO_EVENT and an int extra
     * under this key, the camera moves to that index in the service's earthquake list.
     */
    public static final String INTENT_EXTRA_POSITION = "com.talvetor.xhafe.earthquakepro.INTENT_EXTRA_POSITION";
    public static final String ACTION_OPEN_TO_EVENT = "com.talvetor.xhafe.earthquakepro.ACTION_OPEN_TO_EVENT";
    private MapEarthquakeFragment mMapEarthquakeFragment;

    private FloatingActionButton mFabBack;
    /**
     * COMPLETED redraws the map. FAILED shows a snackbar that stays until dismissed, and its retry
     * action asks the service to connect again. ACTION_CONNECTED is registered in onStart but
     * matches no case here, so it does nothing.
     */
    private final BroadcastReceiver mEventServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.talvetor.xhafe.earthquake.ACTION_COMPLETED":
                        refreshMap();
                        break;
                    case "com.talvetor.xhafe.earthquake.ACTION_FAILED":
                        // The snackbar needs a view to anchor to, and the back button is used for
                        // that.
                        if (mFabBack != null) {
                            Snackbar snackbar = Snackbar.make(mFabBack, R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(R.string.retry, view -> EarthquakeStreamService.sendIOOServiceIntent(MapEarthquakeActivity.this,
                                    "com.talvetor.xhafe.earthquake.ACTION_CONNECT"));
                            snackbar.show();
                        }
                        break;
                }
            }
        }
    };

    private LocationProvider mLocationProvider;

    /**
     * Only non-null fixes overwrite the shared static location, so a null result keeps the last
     * known position.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            final Location location = locationResult.getLastLocation();
            if (location != null) {
                ListEarthquakeActivity.mLocation = location;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme must run before setContentView so that the inflated views pick up the dark map
        // theme.
        if (SharedPreferenceManager.getInstance(this).isNightModeEnabled()) {
            setTheme(R.style.ThemeMapDark);
        }
        setContentView(R.layout.activity_map);

        // After recreation the fragment manager has already restored the fragment under the
        // "mapFragment" tag, so it is looked up rather than created a second time. If the lookup
        // returns null, no fragment is added.
        if (savedInstanceState != null) {
            mMapEarthquakeFragment = (MapEarthquakeFragment) getSupportFragmentManager().findFragmentByTag("mapFragment");
        } else {
            mMapEarthquakeFragment = new MapEarthquakeFragment();
        }
        // The tag given here is what the lookup above finds after the activity is recreated.
        if (mMapEarthquakeFragment != null && !mMapEarthquakeFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentView, mMapEarthquakeFragment, "mapFragment")
                    .commit();
        }

        mLocationProvider = new LocationProvider(this, locationCallback);

        int statusBarHeight = WindowManager.getStatusBarHeight(this);
        mFabBack = findViewById(R.id.fab);
        // Adds a top margin equal to the status bar height so the back button sits below the
        // status bar.
        WindowManager.setMargins(mFabBack, 0, statusBarHeight, 0, 0);
        mFabBack.setOnClickListener(view -> finish());

        FloatingActionButton fabLocation = findViewById(R.id.fabLocation);
        fabLocation.setOnClickListener(view -> {
            if (mMapEarthquakeFragment != null) {
                // The location comes only from locationCallback and stays null until the first
                // fix, in which case the user is asked to enable GPS.
                if (ListEarthquakeActivity.mLocation != null) {
                    mMapEarthquakeFragment.setCamera(ListEarthquakeActivity.mLocation.getLatitude(),
                            ListEarthquakeActivity.mLocation.getLongitude());
                } else {
                    Toast.makeText(this, R.string.enable_gps_to_use_feature, Toast.LENGTH_LONG).show();
                }
            }
        });

        // This does nothing while the fragment is not yet visible; in that case the fragment's own
        // onMapReady builds the map.
        refreshMap();
    }

    /**
     * Override onKeyDown.
     *
     * @param keyCode int
     * @param event   KeyEvent
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back and then still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refresh Map fragment.
     */
    private void refreshMap() {
        // The visibility guard stops broadcasts that arrive while the map is hidden or not yet
        // attached from starting a rebuild.
        if (mMapEarthquakeFragment != null && mMapEarthquakeFragment.isVisible()) {
            mMapEarthquakeFragment.setupMapTask();
        }
    }

    private void setMapCamera(int position) {
        if (mMapEarthquakeFragment != null && mMapEarthquakeFragment.isVisible()) {
            mMapEarthquakeFragment.setCamera(position);
        }
    }

    @Override
    public void onMapLoaded() {
        final Intent intent = getIntent();
        // All four conditions must hold. getInt returns 0 when the key is missing, so a matching
        // action without the position extra opens event 0.
        if (intent != null && intent.getAction() != null && intent.getExtras() != null && intent.getAction().equals(ACTION_OPEN_TO_EVENT)) {
            int position = intent.getExtras().getInt(INTENT_EXTRA_POSITION);
            setMapCamera(position);
        } else if (mMapEarthquakeFragment != null && mMapEarthquakeFragment.isVisible()) {
            mMapEarthquakeFragment.centerMapCamera();
        }
    }

    /**
     * Enable receiver.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_CONNECTED");
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_COMPLETED");
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_FAILED");
        // The receiver is registered before the service is asked to open or connect, so the
        // service's replies reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mEventServiceReceiver, filter);

        // An existing connection is only reopened; otherwise a new connection is requested.
        if (EarthquakeStreamService.isConnected()) {
            EarthquakeStreamService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_OPEN");
        } else {
            EarthquakeStreamService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CONNECT");
        }

        mLocationProvider.startLocationUpdates();
    }

    /**
     * Disable receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: closes the stream, unregisters the receiver and stops location updates,
        // so nothing runs while the activity is stopped.
        EarthquakeStreamService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CLOSE");
        if (mEventServiceReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mEventServiceReceiver);
        }
        mLocationProvider.stopLocationUpdates();
    }
}
