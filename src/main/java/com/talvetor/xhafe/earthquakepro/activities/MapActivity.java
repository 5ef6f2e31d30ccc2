/*
 * Shows earthquakes on a map fragment, refreshing it when the streaming service broadcasts a
 * completed load and offering Retry on failure. Like MainActivity, it opens or connects the
 * service in onStart and closes it in onStop. It writes every location fix into the shared
 * MainActivity.mLocation, which the location button uses to move the camera. Once the map is
 * loaded, an ACTION_OPEN_TO_EVENT intent moves the camera to the list position passed as an extra;
 * any other intent centres the camera.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeto.common.LocationProvider;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.StreamingService;
import com.almeto.common.WindowManager;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.fragments.MapFragment;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class MapActivity extends AppCompatActivity implements MapFragment.OnMapReady {

    /**
     * MainActivity sets these on a long click; the extra carries an int list position.
     */
    public static final String ACTION_OPEN_TO_EVENT = "com.talvetor.xhafe.earthquakepro.ACTION_OPEN_TO_EVENT";
    public static final String INTENT_EXTRA_POSITION = "com.talvetor.xhafe.earthquakepro.INTENT_EXTRA_POSITION";

    private MapFragment mMapFragment;
    private FloatingActionButton mFabBack;
    private LocationProvider mLocationProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPreferenceManager.getInstance(this).isNightModeEnabled()) {
            setTheme(R.style.ThemeMapDark);
        }
        setContentView(R.layout.activity_map);
        // Uses the same restore-or-create pattern as MainActivity, with the tag "mapFragment", so
        // recreation does not add a second map fragment.
        if (savedInstanceState != null) {
            mMapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mapFragment");
        } else {
            mMapFragment = new MapFragment();
        }
        if (mMapFragment != null && !mMapFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction().replace
                    (R.id.fragmentView, mMapFragment, "mapFragment").commit();
        }
        mLocationProvider = new LocationProvider(this, locationCallback);
        // The back button's top margin is set to the status bar height so the button sits below
        // the status bar.
        int statusBarHeight = WindowManager.getStatusBarHeight(this);
        mFabBack = findViewById(R.id.fab);
        WindowManager.setMargins(mFabBack, 0, statusBarHeight, 0, 0);
        mFabBack.setOnClickListener(view -> finish());
        FloatingActionButton mFabLocation = findViewById(R.id.fabLocation);
        mFabLocation.setOnClickListener(view -> {
            if (mMapFragment != null) {
                // mLocation is shared with MainActivity and stays null until some fix arrives, so
                // a toast asks the user to enable GPS.
                if (MainActivity.mLocation != null) {
                    mMapFragment.setCamera(MainActivity.mLocation.getLatitude(),
                            MainActivity.mLocation.getLongitude());
                } else {
                    Toast.makeText(this, R.string.enable_gps_to_use_feature, Toast.LENGTH_LONG).show();
                }
            }
        });
        // On a fresh start the fragment commit above is asynchronous, so the fragment is not yet
        // visible and this call has no effect. Later refreshes come from the COMPLETED broadcast.
        refreshMap();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this activity, and super still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshMap() {
        if (mMapFragment != null && mMapFragment.isVisible()) {
            mMapFragment.setupMapTask();
        }
    }

    private void setMapCamera(int position) {
        // The position indexes the list MainActivity showed; the fragment turns it into a camera
        // target.
        if (mMapFragment != null && mMapFragment.isVisible()) {
            mMapFragment.setCamera(position);
        }
    }

    @Override
    public void onMapLoaded() {
        // The fragment calls this once the map is ready. The extras null check guards getInt,
        // which returns 0 when the position key is missing.
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.getAction() != null && mIntent.getExtras() != null &&
                mIntent.getAction().equals(ACTION_OPEN_TO_EVENT)) {
            setMapCamera(mIntent.getExtras().getInt(INTENT_EXTRA_POSITION));
        } else if (mMapFragment != null && mMapFragment.isVisible()) {
            mMapFragment.centerMapCamera();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // ACTION_CONNECTED is registered here as in MainActivity, but this receiver takes no
        // action on it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_CONNECTED");
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_COMPLETED");
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_FAILED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mEventServiceReceiver, filter);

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
        // Mirrors onStart: it closes the stream, unregisters the receiver and stops location
        // updates.
        StreamingService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CLOSE");
        if (mEventServiceReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mEventServiceReceiver);
        }
        mLocationProvider.stopLocationUpdates();
    }

    private final BroadcastReceiver mEventServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.talvetor.xhafe.earthquake.ACTION_COMPLETED": {
                        // Rebuilds the map from the service's data after each completed load.
                        refreshMap();
                        break;
                    }
                    case "com.talvetor.xhafe.earthquake.ACTION_FAILED": {
                        // The snackbar is anchored to the back button and is skipped if that view
                        // was not found. Its Retry action sends ACTION_CONNECT.
                        if (mFabBack != null) {
                            Snackbar snackbar = Snackbar.make(mFabBack,
                                    R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(R.string.retry, view ->
                                    StreamingService.sendIOOServiceIntent(MapActivity.this,
                                            "com.talvetor.xhafe.earthquake.ACTION_CONNECT"));
                            snackbar.show();
                        }
                        break;
                    }
                }
            }
        }
    };

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (location != null) {
                // Overwrites the shared fix on every non-null result, without MainActivity's
                // accuracy check, so the location button uses the latest fix.
                MainActivity.mLocation = location;
            }
        }
    };
}
