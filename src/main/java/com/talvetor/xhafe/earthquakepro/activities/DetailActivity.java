/*
 * Shows one earthquake on a map with a details bottom sheet. The earthquake comes from a
 * serialized intent extra. If that extra is absent, it is rebuilt either from a link's query
 * parameters or from a JSON message extra; if neither works, the screen shows a toast and closes.
 * The map loads asynchronously, and onMapReady styles it, centres it on the epicentre and draws
 * the epicentre marker or circle and the city markers. Cities arrive from DetailFragment through
 * onCitiesLoaded, before or after the map is ready, so both paths call setupCitiesView, which
 * draws only once mMap exists. Location updates run between onStart and onStop and feed the shared
 * MainActivity.mLocation shown in the fragment.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.almeto.common.DateManager;
import com.almeto.common.FileManager;
import com.almeto.common.JsonParser;
import com.almeto.common.LocationProvider;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.WindowManager;
import com.almeto.common.models.City;
import com.almeto.common.models.Data;
import com.almeto.common.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.fragments.DetailFragment;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;

public class DetailActivity extends AppCompatActivity implements OnMapReadyCallback,
        View.OnClickListener, DetailFragment.OnListener {

    /**
     * Query parameter names for links; getEarthquakeFromLink reads most of these and the ones
     * below to rebuild an Earthquake.
     */
    public static final String PROVIDER = "provider";
    public static final String UPDATED = "updated";
    public static final String DETAIL = "detail";
    public static final String ID = "id";
    public static final String TIMEMILLS = "timemills";
    public static final String DMIN = "dmin";
    public static final String DATEFORMAT = "dateformat";

    //Intent Flag
    public static final String TIME = "time";
    public static final String PLACE = "place";
    public static final String LON = "lon";
    public static final String LAT = "lat";
    public static final String MAG = "mag";
    public static final String IPO = "ipo";

    /**
     * Tag under which the DetailFragment is committed, so that after recreation onCreate can find
     * the restored instance instead of building a new one.
     */
    private static final String FRAGMENT_NAME = "fragment";
    //Text Format
    public static final String TEXT_FORMAT = "text/plain";
    /**
     * Extra key whose string value holds the JSON message parsed by getEarthquakeFromENS.
     */
    private static final String INTENT_LINK = "message";
    /**
     * Cities collected from onCitiesLoaded; each call appends, so the list only grows. The
     * capacity of 10 is just a sizing hint.
     */
    private final ArrayList<City> mCities = new ArrayList<>(10);
    private LocationProvider mLocationProvider;
    private FloatingActionButton mFabBackView;
    private GoogleMap mMap;
    private DetailFragment mDetailFragment;
    private Earthquake mEarthquake;
    private SharedPreferenceManager mSharedPreferenceManager;
    /**
     * Background thread that reads the night map style file; it is interrupted in onDestroy if it
     * was started.
     */
    private Thread mMapTypeTask;
    /**
     * Pulses the magnitude circle. It is created only when both the circle and animation
     * preferences are on, and it is stopped and cleared in onStop.
     */
    private ValueAnimator mValueAnimator;
    /**
     * Status bar height in pixels, used to push the back button down and to pad the bottom sheet
     * while it slides.
     */
    private int statusBarHeight = 0;
    /**
     * Receives location fixes from LocationProvider while updates run between onStart and onStop.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            Location mapLocation = locationResult.getLastLocation();
            if (mapLocation != null) {
                // MainActivity.mLocation is shared across screens. It is replaced only when unset
                // or when its accuracy value is larger than the new fix's. The fragment is always
                // shown the shared value, not necessarily this fix.
                if (MainActivity.mLocation == null || MainActivity.mLocation.getAccuracy() > mapLocation.getAccuracy()){
                    MainActivity.mLocation = mapLocation;
                }
                mDetailFragment.setLocationView(MainActivity.mLocation);
            }
            super.onLocationResult(locationResult);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rather than reloading this screen, the new intent is handed straight to startActivity;
        // mEarthquake and the map here stay unchanged.
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        Intent intent = getIntent();
        // First source: an Earthquake serialized into the extras by the launching screen.
        mEarthquake = (Earthquake) intent.getSerializableExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT");
        if (mEarthquake == null) {
            // No action, or ACTION_VIEW, means a link whose URI carries query parameters; any
            // other action is treated as a message carrying JSON in the extras.
            if (intent.getAction() == null || intent.getAction().equals(Intent.ACTION_VIEW)) {
                mEarthquake = getEarthquakeFromLink(intent);
            } else {
                mEarthquake = getEarthquakeFromENS(intent);
            }
        }

        if (mEarthquake != null) {
            // The theme has to be set before setContentView to affect the inflated views; night
            // mode takes priority over the theme chosen from the magnitude.
            if (mSharedPreferenceManager.isNightModeEnabled()) {
                setTheme(R.style.ThemeMapDark);
            } else {
                setTheme(mEarthquake.getThemeResourceFromMagnitude());
            }
            // setStatusBarColor exists only from API 21. The transparent bar is why the back
            // button gets a top margin of the status bar height below.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            }
            setContentView(R.layout.activity_detail);

            // The provider is created only on this successful path; onStart and
            // onRequestPermissionsResult use it without a null check.
            mLocationProvider = new LocationProvider(this, mLocationCallback);
            statusBarHeight = WindowManager.getStatusBarHeight(this);
            mFabBackView = findViewById(R.id.fab);
            WindowManager.setMargins(mFabBackView, 0, statusBarHeight,0, 0);
            mFabBackView.setOnClickListener(this);
            final BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(
                    findViewById(R.id.detailLayout));
            // The sheet starts hidden; bottomSheetCallback changes its top padding as it slides.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // The map loads asynchronously, so all drawing waits for onMapReady.
            mapFragment.getMapAsync(this);
            // After recreation the fragment manager has already restored the fragment under
            // FRAGMENT_NAME, so it is looked up rather than rebuilt from mEarthquake.
            if (savedInstanceState != null) {
                mDetailFragment = (DetailFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAME);
            } else {
                mDetailFragment = DetailFragment.newInstance(mEarthquake);
            }
            // A fragment declared in XML cannot be swapped by a transaction, so only an instance
            // that is not in the layout is committed into fragmentView.
            if (mDetailFragment != null && !mDetailFragment.isInLayout()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentView,mDetailFragment, FRAGMENT_NAME)
                        .commit();
            }

        } else {
            // Neither the extra, the link nor the message gave an earthquake, so the screen closes
            // without setting content.
            Toast.makeText(this, R.string.unsupported_link, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        final FloatingActionButton fabBackView = mFabBackView;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (fabBackView != null) {
                Snackbar.make(fabBackView, R.string.accept_location_permission_to_view_distance,
                        Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok,
                        view -> ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},0))
                        .show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fixes are delivered to mLocationCallback only while the screen is visible.
        mLocationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationProvider.stopLocationUpdates();
        // end() and cancel() stop the pulse, and removing the listeners drops the lambda that
        // holds the circle. Nothing restarts the animation in onStart.
        if (mValueAnimator != null) {
            mValueAnimator.end();
            mValueAnimator.cancel();
            mValueAnimator.removeAllUpdateListeners();
        }
        mValueAnimator = null;
    }

    @Override
    protected void onDestroy() {
        if (mMapTypeTask != null) {
            mMapTypeTask.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A top padding of 90 dp moves the map's usable area and camera centre below the overlaid
        // back button.
        int padding = (int) WindowManager.convertDpToPixel(90f,this);
        mMap.setPadding(0, padding, 0, 0);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // The my-location layer needs the permission already granted; setMyLocationEnabled throws
        // a SecurityException without it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        // Order of precedence: a hybrid map wins; otherwise night mode loads a JSON style;
        // otherwise the map uses terrain.
        if (mSharedPreferenceManager.isHybridMapEnabled()) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            if (mSharedPreferenceManager.isNightModeEnabled()) {
                // The raw style file is read off the main thread, while the map itself is changed
                // only on the UI thread through runOnUiThread.
                mMapTypeTask = new Thread(() -> {
                    final String body = FileManager.readRawTextFile(DetailActivity.this, R.raw.black_map);
                    runOnUiThread(() -> mMap.setMapStyle(new MapStyleOptions(body)));
                });
                mMapTypeTask.start();
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        }
        LatLng epicenter = new LatLng(mEarthquake.getLat(), mEarthquake.getLon());
        // Zoom level 8, centred on the epicentre.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(epicenter, 8));
        setupMapView();
        // Draws any cities that arrived before the map was ready.
        setupCitiesView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mLocationProvider.startLocationUpdates();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public void onCitiesLoaded(ArrayList<City> cities) {
        // setupCitiesView then adds markers for the whole list, not only the cities just received.
        mCities.addAll(cities);
        setupCitiesView();
    }

    private void setupMapView() {
        // Either a titled marker with its info window open, or a red circle whose radius is
        // magnitude × 10000 metres, so magnitude 4.5 gives 45000 m.
        if (!mSharedPreferenceManager.isReplaceMarkersEnabled()) {
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(mEarthquake.getLat(), mEarthquake.getLon()))
                    .icon(mEarthquake.getMarkerIcon())
                    .title(mEarthquake.getProvider())
                    .snippet(mEarthquake.getPlace());
            Marker marker = mMap.addMarker(options);
            marker.showInfoWindow();
        } else {
            mMap.addCircle(new CircleOptions()
                    .center(new LatLng(mEarthquake.getLat(), mEarthquake.getLon()))
                    .radius(mEarthquake.getMag() * 10000)
                    .fillColor(ContextCompat.getColor(this, R.color.circleRed))
                    .strokeColor(ContextCompat.getColor(this, R.color.circleRed))
                    .strokeWidth(6));
        }
        // A second circle of the same size, possibly animated. With the replace-markers preference
        // also on, two circles overlap.
        if (mSharedPreferenceManager.isMapCircleEnabled()) {
            final Circle circle = mMap.addCircle(new CircleOptions()
                    .center(new LatLng(mEarthquake.getLat(), mEarthquake.getLon()))
                    .radius(mEarthquake.getMag() * 10000)
                    .strokeWidth(6)
                    .strokeColor(ContextCompat.getColor(this, R.color.circleRed))
                    .fillColor(ContextCompat.getColor(this, R.color.circleRed)));
            if (mSharedPreferenceManager.isCircleAnimationEnabled()) {
                mValueAnimator = new ValueAnimator();
                mValueAnimator.setStartDelay(1000);
                mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
                // After a 1 s delay, each 35 s cycle restarts forever. The radius uses the eased
                // animated fraction rather than the int value, so for magnitude 5 it grows from 0
                // to 50000 m, slow at both ends.
                mValueAnimator.setIntValues(0,100);
                mValueAnimator.setEvaluator(new IntEvaluator());
                mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                mValueAnimator.setDuration(35000);
                mValueAnimator.addUpdateListener(animation -> {
                    float fraction = animation.getAnimatedFraction();
                    circle.setRadius(fraction * (mEarthquake.getMag() * 10000));
                });
                mValueAnimator.start();
            }
        }
    }

    private void setupCitiesView() {
        // mMap is null until onMapReady. Cities that come earlier wait in mCities and are drawn
        // from onMapReady. mCities is final and set at construction.
        if (mMap != null && mCities != null) {
            for (City city : mCities) {
                // Cyan default markers set cities apart from the epicentre marker.
                mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN))
                        .position(new LatLng(city.getLatitude(), city.getLongitude()))
                        .title(city.getName())
                        .snippet(city.getPopulation()));
            }
        }
    }

    /**
     * Builds an Earthquake from the URI's query parameters. A missing numeric parameter passes
     * null to Double.parseDouble or Long.decode, which throws NullPointerException, and a
     * malformed one throws NumberFormatException; both cases return null. Long.decode also accepts
     * hex, so "0x10" gives 16.
     */
    private Earthquake getEarthquakeFromLink(Intent intent) {
        Uri data = intent.getData();
        String detail = null;
        if (data != null) {
            // detail is optional: any exception while reading it leaves it null, and the rest can
            // still be built.
            try {
                detail = data.getQueryParameter(DETAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                return new Earthquake(data.getQueryParameter(ID),
                        Double.parseDouble(data.getQueryParameter(MAG)),
                        Double.parseDouble(data.getQueryParameter(IPO)),
                        Double.parseDouble(data.getQueryParameter(LAT)),
                        Double.parseDouble(data.getQueryParameter(LON)),
                        data.getQueryParameter(PLACE),
                        data.getQueryParameter(TIME),
                        data.getQueryParameter(UPDATED),
                        detail, null, null,
                        data.getQueryParameter(PROVIDER),
                        data.getQueryParameter(DATEFORMAT),
                        Long.decode(data.getQueryParameter(TIMEMILLS)));
            } catch (NumberFormatException | NullPointerException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Parses the message extra as Data JSON and takes the earthquake from its properties. Both
     * time strings are parsed as UTC with a microsecond pattern, then rewritten in the user's date
     * format, and the place is optionally upper-cased. Any RuntimeException along the way gives
     * null, so onCreate shows the unsupported-link toast.
     */
    private Earthquake getEarthquakeFromENS(Intent intent) {
        Earthquake earthObject = null;
        if (intent.getExtras() != null) {
            final String message = intent.getExtras().getString(INTENT_LINK);
            try {
                earthObject = JsonParser.getInstance().fromJson(message, Data.class).getMessage()
                        .getData().getProperties();
                final Date earthDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", earthObject.getTimeString());
                final Date ensDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", earthObject.getUpdateTime());
                if (mSharedPreferenceManager.isCapitalizeEnabled()) {
                    earthObject.setPlace(earthObject.getPlace().toUpperCase());
                }
                final String format = mSharedPreferenceManager.getDateFormat();
                earthObject.setTimeString(DateManager.getStringFromDate(format, earthDate.getTime()));
                earthObject.setUpdateTime(DateManager.getStringFromDate(format, ensDate.getTime()));
            } catch (RuntimeException e) {
                earthObject = null;
            }
        }
        return earthObject;
    }

    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            //No op
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The padding grows with the slide offset up to the status bar height. It is converted
            // to dp and truncated to an int, then converted back to pixels and truncated again.
            int padding = (int) WindowManager.convertPixelsToDp(statusBarHeight * slideOffset, DetailActivity.this);
            padding = (int) WindowManager.convertDpToPixel(padding, DetailActivity.this);
            findViewById(R.id.detailLayout).setPadding(0, padding, 0, 0);
        }
    };
}
