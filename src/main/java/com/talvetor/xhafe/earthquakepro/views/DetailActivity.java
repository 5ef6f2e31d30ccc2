/*
 * Shows one earthquake on a Google map, with a DetailFragment inside a bottom sheet. The event
 * comes first from a serialized intent extra, and otherwise from a JSON message in the extras or
 * from deep-link query parameters; if none of these gives an event, the activity shows a toast and
 * finishes. onMapReady centres the camera on the event and draws a marker or circles. City markers
 * need both the map and the cities supplied by the fragment, so setupCities runs from both
 * onMapReady and onCitiesLoaded, whichever happens second. Location fixes run from onStart to
 * onStop and are forwarded to the fragment, and a local broadcast makes the fragment reload its
 * reports.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.DateManager;
import com.talvetor.xhafe.earthquakepro.controllers.FileManager;
import com.talvetor.xhafe.earthquakepro.controllers.LocationProvider;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.controllers.WindowManager;
import com.talvetor.xhafe.earthquakepro.models.City;
import com.talvetor.xhafe.earthquakepro.models.Data;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

/**
 * Activity responsible to display a Detailed Earthquake Activity
 */
public class DetailActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, DetailFragment.OnListener {
    // Final Const params
    public static final String LAT = "lat";
    /**
     * LAT and the names after it are the query parameter keys that getEarthquakeFromLink reads
     * from a deep link.
     */
    public static final String LON = "lon";
    public static final String MAG = "mag";
    public static final String TIME = "time";
    public static final String PLACE = "place";
    public static final String DETAIL = "detail";
    public static final String IPO = "ipo";
    public static final String ID = "id";
    public static final String TEXT_FORMAT = "text/plain";
    public static final String PROVIDER = "provider";
    public static final String DMIN = "dmin";
    public static final String DATEFORMAT = "dateformat";
    public static final String TIMEMILLS = "timemills";
    public static final String UPDATED = "updated";
    /**
     * Tag under which the DetailFragment is added, so that onCreate can find the restored instance
     * after recreation.
     */
    private static final String FRAGMENT_NAME = "fragment";
    /**
     * Extras key whose string value is the JSON that getEarthquakeFromENS parses.
     */
    private static final String INTENT_LINK = "message";

    private DetailFragment detailFragment;

    private SharedPreferenceManager sharedPreferenceManager;

    private Gson gson = new Gson();

    private Earthquake earthquake;

    private GoogleMap mMap;
    /**
     * Background thread that loads the night map style; onDestroy interrupts it.
     */
    private Thread mapType;
    private LocationProvider locationProvider;
    /**
     * Stays null until the fragment calls onCitiesLoaded.
     */
    private ArrayList<City> mCities;
    private FloatingActionButton fabBack;

    /**
     * Created only when circle animation is enabled, and cleared in onStop.
     */
    private ValueAnimator vAnimator;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy; it reacts only to the felt
     * action and only once the fragment exists.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null &&
                    intent.getAction().equals("com.talvetor.xhafe.earthquake.ACTION_FELT") &&
                    detailFragment != null) {
                detailFragment.getReports();
            }
        }
    };

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location currentLocation = locationResult.getLastLocation();

            if (currentLocation != null) {
                // Replace the stored location when missing or when the new one reports a smaller accuracy radius
                if (MainActivity.mCurrentLocation == null ||
                        MainActivity.mCurrentLocation.getAccuracy() > currentLocation.getAccuracy()) {
                    MainActivity.mCurrentLocation = currentLocation;
                }
                // The fragment receives the best stored location, which is not always this fix.
                detailFragment.setLocation(MainActivity.mCurrentLocation);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Starts a fresh activity for the new intent instead of reloading this one, so this
        // instance keeps showing its current event.
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        Intent intent = getIntent();
        // A serialized extra takes priority over both the JSON path and the deep-link path.
        earthquake = (Earthquake) intent.getSerializableExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT");

        if (earthquake == null) {
            // Any action other than ACTION_VIEW selects the JSON message; a null action or
            // ACTION_VIEW selects deep-link parsing.
            if (intent.getAction() != null && !intent.getAction().equals(Intent.ACTION_VIEW)) {
                earthquake = getEarthquakeFromENS(intent);
            } else {
                earthquake = getEarthquakeFromLink(intent);
            }
        }

        // The event is still null. The deep link is wrong.
        if (earthquake == null) {
            Toast.makeText(this, R.string.unsupported_link, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Apply Theme
            if (sharedPreferenceManager.isNightModeEnabled()) {
                // The theme is chosen before setContentView so that the inflated views use it;
                // night mode overrides the theme chosen by magnitude.
                setTheme(R.style.ThemeMapDark);
            } else {
                setTheme(earthquake.getThemeResourceFromMagnitude());
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            }

            setContentView(R.layout.activity_detail);

            locationProvider = new LocationProvider(this, locationCallback);

            // After recreation, the fragment manager has already restored the fragment, so it is
            // looked up by tag instead of creating a second instance.
            if (savedInstanceState != null) {
                detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAME);
            } else {
                detailFragment = DetailFragment.newInstance(earthquake);
            }

            // Used both as the top margin of the back button and as the maximum top padding of the
            // sheet while it slides.
            final int statusBarHeight = WindowManager.getStatusBarHeight(this);

            fabBack = findViewById(R.id.fab);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                WindowManager.setMargins(fabBack, 0, statusBarHeight, 0, 0);
            }
            fabBack.setOnClickListener(this);

            final BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.detailLayout));
            // The sheet starts hidden; the callback only adjusts padding while the sheet moves.
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        // Padding grows with the slide offset. For example, an offset of 0.5 with
                        // a 48 px status bar gives 24 px before the dp round trip, and a fully
                        // expanded sheet (offset 1.0) gets the full status bar height, so its
                        // content clears the bar.
                        float newPadding = slideOffset * statusBarHeight;
                        int paddingDp = (int) WindowManager.convertPixelsToDp(newPadding, DetailActivity.this);
                        int paddingPx = (int) WindowManager.convertDpToPixel(paddingDp, DetailActivity.this);
                        findViewById(R.id.detailLayout).setPadding(0, paddingPx, 0, 0);
                    }
                }
            });

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }

            // replace uses FRAGMENT_NAME so the lookup by tag above finds the fragment after
            // recreation; isInLayout is false for fragments added by a transaction.
            if (detailFragment != null && !detailFragment.isInLayout()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, detailFragment, FRAGMENT_NAME).commit();
            }
        }

        // Runs on both branches, including after finish, so the unregister in onDestroy always has
        // a matching registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_FELT");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial. The snackbar therefore appears only in those cases while permission is
        // missing.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (fabBack != null) {
                final Snackbar snackbar = Snackbar.make(fabBack, R.string.accept_location_permission_to_view_distance, Snackbar.LENGTH_INDEFINITE);
                // Request code 0; the answer arrives in onRequestPermissionsResult.
                snackbar.setAction(android.R.string.ok, view ->
                    ActivityCompat.requestPermissions(DetailActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            0)
                ).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationProvider.stopLocationUpdates();
        // The animator is ended, cancelled and stripped of listeners so the circle stops resizing.
        // setupMap runs only from onMapReady, so onStart does not restart the animation.
        if (vAnimator != null) {
            vAnimator.end();
            vAnimator.cancel();
            vAnimator.removeAllUpdateListeners();
        }

        vAnimator = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }

        if (mapType != null) {
            mapType.interrupt();
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // 90 dp is converted to pixels; with top padding, the map keeps its controls and camera
        // centre below the back button area.
        int paddingDp = (int) WindowManager.convertDpToPixel(90, this);
        mMap.setPadding(0, paddingDp, 0, 0);

        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer is enabled only when permission is held, because enabling it
            // without the permission throws a SecurityException.
            mMap.setMyLocationEnabled(true);
        }

        // Hybrid takes precedence over night mode. The night style is read from a raw file off the
        // UI thread and applied back on the UI thread.
        if (sharedPreferenceManager.isHybridMapEnabled()) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (sharedPreferenceManager.isNightModeEnabled()) {
            mapType = new Thread(() -> {
                String style = FileManager.readRawTextFile(this, R.raw.black_map);
                runOnUiThread(() -> mMap.setMapStyle(new MapStyleOptions(style)));
            });
            mapType.start();
        }

        // Zoom level 8, centred on the epicentre.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(earthquake.getLat(), earthquake.getLon()), 8));

        // setupCities is called here as well, for the case where the cities arrived before the map
        // was ready.
        setupMap();
        setupCities();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location updates are restarted whatever the grant result is.
        locationProvider.startLocationUpdates();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            // Finishes the activity and plays the reverse of the shared-element transition where
            // one exists.
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public void onCitiesLoaded(ArrayList<City> cities) {
        this.mCities = cities;
        // If the map is not ready yet, nothing is drawn; onMapReady draws the cities later.
        setupCities();
    }

    /**
     * Setup Map Markers and Cicles
     */
    private void setupMap() {

        // Get Marker options and apply it (Optional)
        if (!sharedPreferenceManager.isReplaceMarkersEnabled()) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(earthquake.getLat(), earthquake.getLon()))
                    .icon(earthquake.getMarkerIcon())
                    .title(earthquake.getProvider())
                    .snippet(earthquake.getPlace());
            mMap.addMarker(markerOptions).showInfoWindow();
        } else {
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(earthquake.getLat(), earthquake.getLon()))
                    .radius(earthquake.getMag() * 10000) // In meters
                    .fillColor(ContextCompat.getColor(this, R.color.circleRed))
                    .strokeColor(ContextCompat.getColor(this, R.color.circleRed))
                    .strokeWidth(6);
            mMap.addCircle(circleOptions);
        }

        // Apply circle (Optional)
        if (sharedPreferenceManager.isMapCircleEnabled()) {
            final Circle mapCircle = mMap.addCircle(new CircleOptions()
                    .center(new LatLng(earthquake.getLat(), earthquake.getLon()))
                    .radius(earthquake.getMag() * 10000) // In meters
                    .strokeWidth(6)
                    .strokeColor(ContextCompat.getColor(this, R.color.circleRed))
                    .fillColor(ContextCompat.getColor(this, R.color.circleRed)));

            // After a 1 s delay, the radius grows from 0 to its full size over 35 s and then
            // restarts, without end. The radius uses the animated fraction rather than the int
            // value, so for magnitude 4.0 a fraction of 0.5 gives 20000 m.
            if (sharedPreferenceManager.isCircleAnimationEnabled()) {
                vAnimator = new ValueAnimator();
                vAnimator.setStartDelay(1000);
                vAnimator.setRepeatCount(ValueAnimator.INFINITE);
                vAnimator.setRepeatMode(ValueAnimator.RESTART);
                vAnimator.setIntValues(0, 100);
                vAnimator.setEvaluator(new IntEvaluator());
                vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                vAnimator.setDuration(35000);
                vAnimator.addUpdateListener(animator -> {
                    float animatedFraction = animator.getAnimatedFraction();
                    mapCircle.setRadius(animatedFraction * (earthquake.getMag() * 10000));
                });
                vAnimator.start();
            }
        }
    }

    /**
     * Adds one cyan marker for each city, titled with the city's name and with its population as
     * the snippet. It does nothing until both the map and the city list exist.
     */
    private void setupCities() {
        if (mMap != null && mCities != null) {
            for (City city : mCities) {
                final MarkerOptions options = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN))
                        .position(new LatLng(city.latitude, city.longitude))
                        .title(city.name)
                        .snippet(city.population);
                mMap.addMarker(options);
            }
        }
    }

    /**
     * Builds the event from deep link query parameters and returns null when the intent has no
     * data URI or when mag, ipo, lat, lon or timemills is missing or not numeric. Long.decode
     * also accepts 0x and # hex forms.
     */
    private Earthquake getEarthquakeFromLink(Intent intent) {
        // Get Intent Url (So we can start the fragment details from external Applications)
        Uri data = intent.getData();
        if (data != null) {
            Log.d("Event", data.toString());

            String detailUrl = null;
            // The detail link is optional: a failure here is only logged and leaves detailUrl
            // null.
            try {
                detailUrl = data.getQueryParameter(DetailActivity.DETAIL);
                if (detailUrl != null) {
                    Log.i("Detail url", detailUrl);
                }
            } catch (Exception e) {
                Log.i("Detail url", "No detail link for the event.");
            }

            try {
            // Text fields such as id or place may be null. For example, mag=4.5 parses to 4.5,
            // while a missing mag makes Double.valueOf throw NullPointerException, so the method
            // returns null; timemills=0x1F decodes to 31.
            return new Earthquake(data.getQueryParameter(DetailActivity.ID),
                    Double.valueOf(data.getQueryParameter(DetailActivity.MAG)),
                    Double.valueOf(data.getQueryParameter(DetailActivity.IPO)),
                    Double.valueOf(data.getQueryParameter(DetailActivity.LAT)),
                    Double.valueOf(data.getQueryParameter(DetailActivity.LON)),
                    data.getQueryParameter(DetailActivity.PLACE),
                    data.getQueryParameter(DetailActivity.TIME),
                    data.getQueryParameter(DetailActivity.UPDATED),
                    detailUrl,
                    null, null,
                    data.getQueryParameter(DetailActivity.PROVIDER),
                    data.getQueryParameter(DetailActivity.DATEFORMAT),
                    Long.decode(data.getQueryParameter(DetailActivity.TIMEMILLS))
            );
            } catch (NumberFormatException | NullPointerException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Receive the Earthquake from the JSON message in the intent extras
     *
     * @param intent Intent
     * @return Earthquake event
     */
    private Earthquake getEarthquakeFromENS(Intent intent) {
        if (intent.getExtras() != null) {
            final String jsonData = intent.getExtras().getString(INTENT_LINK);
            // The JSON is mapped onto Data, and its nested properties object is the Earthquake
            // that is returned.
            final Data data = gson.fromJson(jsonData, Data.class);

            // Both timestamps are parsed with the fixed UTC pattern before being rewritten in the
            // user's chosen format below.
            final Date datePref = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", data.message.data.properties.getTimeString());
            final Date updatePref = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", data.message.data.properties.getUpdateTime());

            if (sharedPreferenceManager.isCapitalizeEnabled()) {
                // Only the place string is upper-cased, and only when capitalization is enabled in
                // preferences.
                data.message.data.properties.setPlace(
                        data.message.data.properties.getPlace().toUpperCase()
                );
            }

            final String dateFormat = sharedPreferenceManager.getDateFormat();

            // The raw time strings are replaced with formatted ones, so the returned event carries
            // display strings rather than the original timestamps.
            data.message.data.properties.setTimeString(
                    DateManager.getStringFromDate(dateFormat, datePref.getTime())
            );

            data.message.data.properties.setUpdateTime(
                    DateManager.getStringFromDate(dateFormat, updatePref.getTime())
            );

            return data.message.data.properties;
        }
        return null;
    }
}
