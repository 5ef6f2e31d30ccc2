/*
 * Shows one earthquake on a map, with its details in a fragment inside a bottom sheet. onCreate
 * takes the event from a serialized extra. Failing that, it reads a JSON push payload when the
 * intent action is set and is not VIEW, or else the query parameters of the intent URI. With no
 * event it shows a toast and finishes. Once the map is ready, it draws the event and any nearby
 * cities the fragment has delivered through onCitiesLoaded. Location updates run from onStart to
 * onStop, and the best fix is shared through ListEarthquakeActivity.mLocation and passed to the
 * fragment.
 */
package com.talvetor.xhafe.earthquakepro.impl.earthquake;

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

import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.FileManager;
import com.almeto.common.impl.JsonParser;
import com.almeto.common.impl.LocationProvider;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.WindowManager;
import com.almeto.common.impl.models.Data;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.EarthquakeNearBy;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.list.ListEarthquakeActivity;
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

import java.util.ArrayList;
import java.util.Date;

public class EarthquakeActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, EarthquakeFragment.OnListener {

    /**
     * Query parameter names that getEarthquakeFromLink reads to rebuild an event from a URI.
     */
    public static final String ID = "id";
    public static final String MAG = "mag";
    public static final String IPO = "ipo";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String PLACE = "place";
    public static final String TIME = "time";
    public static final String UPDATED = "updated";
    public static final String DETAIL = "detail";
    public static final String PROVIDER = "provider";
    public static final String DATEFORMAT = "dateformat";
    public static final String TIMEMILLS = "timemills";

    /**
     * Tag the detail fragment is added under, so that after recreation onCreate finds the restored
     * instance instead of making a new one.
     */
    private static final String FRAGMENT_NAME = "fragment";
    /**
     * Extras key holding the JSON payload parsed by getEarthquakeFromENS.
     */
    private static final String INTENT_LINK = "message";
    public static final String DMIN = "dmin";
    public static final String TEXT_FORMAT = "text/plain";

    private GoogleMap mMap;
    private SharedPreferenceManager mSharedPreferenceManager;
    private Earthquake mEarthquake;
    private EarthquakeFragment mEarthquakeFragment;
    /**
     * Collects every city list passed to onCitiesLoaded and is never cleared. The 10 is only an
     * initial capacity, not a limit.
     */
    private final ArrayList<EarthquakeNearBy> mEarthquakeNearBy = new ArrayList<>(10);
    private LocationProvider mLocationProvider;
    private ValueAnimator mValueAnimator;
    private FloatingActionButton mFabBackView;
    /**
     * Background thread that loads the dark map style. onDestroy interrupts it if it is still set.
     */
    private Thread mMapTypeTask;
    /**
     * Height in pixels, used for the FAB's top margin and as the largest top padding the bottom
     * sheet gets while sliding.
     */
    private int statusBarHeight = 0;


    /**
     * A new intent that reaches this running screen is started as a fresh activity, so the event
     * shown here stays unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        Intent intent = getIntent();
        mEarthquake = (Earthquake) intent.getSerializableExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT");
        // With no serialized event: a non-null action other than VIEW means a push message, while
        // a null action or VIEW means a link URI.
        if (mEarthquake == null) {
            if (intent.getAction() != null && !intent.getAction().equals(Intent.ACTION_VIEW)) {
                mEarthquake = getEarthquakeFromENS(intent);
            } else {
                mEarthquake = getEarthquakeFromLink(intent);
            }
        }
        if (mEarthquake == null) {
            Toast.makeText(this, R.string.unsupported_link, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Set before setContentView so the theme applies to the inflated layout. Night mode
        // replaces the magnitude-based theme.
        if (mSharedPreferenceManager.isNightModeEnabled()) {
            setTheme(R.style.ThemeMapDark);
        } else {
            setTheme(mEarthquake.getThemeResourceFromMagnitude());
        }
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
        setContentView(R.layout.activity_detail);
        // Created here, but updates start only in onStart. Its callback writes to
        // mEarthquakeFragment, which is assigned further down.
        mLocationProvider = new LocationProvider(this, mLocationCallback);
        statusBarHeight = WindowManager.getStatusBarHeight(this);
        mFabBackView = findViewById(R.id.fab);
        // The status bar is transparent, so the FAB is pushed down by its height to stay below it.
        WindowManager.setMargins(mFabBackView, 0, statusBarHeight, 0, 0);
        mFabBackView.setOnClickListener(this);
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.detailLayout));
        // The sheet starts hidden. mBottomSheetCallback adjusts its padding as it slides.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.addBottomSheetCallback(mBottomSheetCallback);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // After recreation the fragment manager has already restored the fragment under
        // FRAGMENT_NAME, so it is looked up instead of rebuilt, and it keeps its state.
        if (savedInstanceState != null) {
            mEarthquakeFragment = (EarthquakeFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAME);
        } else {
            mEarthquakeFragment = EarthquakeFragment.newInstance(mEarthquake);
        }
        // Fragments declared in XML report isInLayout true and are left alone. A fragment made in
        // code is placed into fragmentView.
        if (mEarthquakeFragment != null && !mEarthquakeFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentView, mEarthquakeFragment, FRAGMENT_NAME)
                    .commit();
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The snackbar appears only while fine location is denied and no rationale is due, which
        // covers the first request. The grant result is handled in onRequestPermissionsResult,
        // whatever the request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mFabBackView != null) {
                Snackbar.make(mFabBackView, R.string.accept_location_permission_to_view_distance, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, view -> ActivityCompat.requestPermissions(EarthquakeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0)).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLocationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animator is ended, cancelled, stripped of listeners and dropped. Only onMapReady
        // creates a new one.
        mLocationProvider.stopLocationUpdates();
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

    /**
     * Configures the map once available: padding, map type or style, camera position,
     * the earthquake marker or circles and the nearby cities.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The 90 dp top padding keeps map controls and the camera's centre clear of the FAB area.
        int padding = (int) WindowManager.convertDpToPixel(90, this);
        mMap.setPadding(0, padding, 0, 0);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // The my-location layer requires the fine location permission, so it is enabled only when
        // that permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        // The hybrid preference takes precedence over night mode. The dark style file is read on a
        // worker thread and applied on the UI thread, because the map may only be changed there.
        if (mSharedPreferenceManager.isHybridMapEnabled()) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (mSharedPreferenceManager.isNightModeEnabled()) {
            mMapTypeTask = new Thread(() -> {
                String blackMapStyle = FileManager.readRawTextFile(EarthquakeActivity.this, R.raw.black_map);
                runOnUiThread(() -> mMap.setMapStyle(new MapStyleOptions(blackMapStyle)));
            });
            mMapTypeTask.start();
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
        LatLng earthquakePosition = new LatLng(mEarthquake.getLat(), mEarthquake.getLon());
        // Zoom level 8, centred on the epicentre.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(earthquakePosition, 8));
        // Draws any cities that arrived before the map was ready. Later lists are drawn through
        // onCitiesLoaded.
        setupMapView();
        setupCitiesView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Restarts updates whether or not the permission was granted.
        mLocationProvider.startLocationUpdates();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            // Finishes through the reverse activity transition where the platform supports one.
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public void onCitiesLoaded(ArrayList<EarthquakeNearBy> list) {
        // Appends the new cities and redraws the whole list onto the map.
        mEarthquakeNearBy.addAll(list);
        setupCitiesView();
    }

    private void setupMapView() {
        boolean isCircleEnabled = mSharedPreferenceManager.isMapCircleEnabled();
        boolean isRadiusEnabled = mSharedPreferenceManager.isReplaceMarkersEnabled();
        // When the replace-markers preference is off, the event gets a marker with its info window
        // open. When it is on, a fixed circle is drawn instead, with a radius in metres of
        // magnitude times 10,000 (magnitude 4.5 gives 45,000 m).
        if (!isRadiusEnabled) {
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(mEarthquake.getLat(), mEarthquake.getLon()))
                    .icon(mEarthquake.getMarkerIcon())
                    .title(mEarthquake.getProvider())
                    .snippet(mEarthquake.getPlace());
            mMap.addMarker(markerOptions).showInfoWindow();
        } else {
            mMap.addCircle(new CircleOptions().center(new LatLng(mEarthquake.getLat(), mEarthquake.getLon()))
                    .radius(mEarthquake.getMag() * 10_000d)
                    .fillColor(ContextCompat.getColor(this, R.color.circleRed))
                    .strokeColor(ContextCompat.getColor(this, R.color.circleRed))
                    .strokeWidth(6));
        }
        // A second circle of the same size is added on top of whatever was drawn above. Only this
        // one can be animated.
        if (isCircleEnabled) {
            Circle circle = mMap.addCircle(new CircleOptions().center(new LatLng(mEarthquake.getLat(), mEarthquake.getLon()))
                    .radius(mEarthquake.getMag() * 10_000d)
                    .strokeWidth(6)
                    .strokeColor(ContextCompat.getColor(this, R.color.circleRed))
                    .fillColor(ContextCompat.getColor(this, R.color.circleRed)));
            boolean isAnimEnabled = mSharedPreferenceManager.isCircleAnimationEnabled();
            if (isAnimEnabled) {
                mValueAnimator = new ValueAnimator();
                mValueAnimator.setStartDelay(1000L);
                mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
                // The values 0 to 100 only drive timing. The radius uses the animated fraction
                // from 0 to 1. After a 1 s delay, the radius grows from 0 to the full size over 35
                // s and restarts. At magnitude 5 and fraction 0.5 the radius is 25,000 m.
                mValueAnimator.setIntValues(0, 100);
                mValueAnimator.setEvaluator(new IntEvaluator());
                mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                mValueAnimator.setDuration(35_000);
                mValueAnimator.addUpdateListener(valueAnimator -> circle.setRadius((valueAnimator.getAnimatedFraction()) * (mEarthquake.getMag() * 10_000d)));
                mValueAnimator.start();
            }
        }
    }

    private void setupCitiesView() {
        // Needs the map to be ready. Each call adds cyan markers for every city in the list,
        // including ones drawn on earlier calls.
        if (mMap != null && mEarthquakeNearBy != null) {
            for (EarthquakeNearBy earthquakeNearBy : mEarthquakeNearBy) {
                mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN))
                        .position(new LatLng(earthquakeNearBy.getLatitude(), earthquakeNearBy.getLongitude()))
                        .title(earthquakeNearBy.getName())
                        .snippet(earthquakeNearBy.getPopulation()));
            }
        }
    }

    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int state) {
        }

        @Override
        public void onSlide(@NonNull View view, float offset) {
            // The offset runs from 0 to 1 between collapsed and expanded, so a fully expanded
            // sheet gets the full status bar height as top padding. The value goes to dp with
            // truncation and back to pixels. With a 72 px bar, density 3 and offset 0.6: 43.2 px
            // gives 14 dp, then 42 px.
            float padding = offset * statusBarHeight;
            int marg = (int) WindowManager.convertDpToPixel((int) WindowManager.convertPixelsToDp(padding, EarthquakeActivity.this), EarthquakeActivity.this);
            findViewById(R.id.detailLayout).setPadding(0, marg, 0, 0);
        }
    };

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            if (location != null) {
                // The fix is kept in ListEarthquakeActivity.mLocation, shared with that screen. It
                // is replaced when none is stored, or when the new accuracy value is smaller
                // than the stored one. The fragment then shows the stored fix, not necessarily this
                // one.
                if (ListEarthquakeActivity.mLocation == null || location.getAccuracy() < ListEarthquakeActivity.mLocation.getAccuracy()) {
                    ListEarthquakeActivity.mLocation = location;
                }
                mEarthquakeFragment.setLocationView(ListEarthquakeActivity.mLocation);
            }
            super.onLocationResult(locationResult);
        }
    };

    /**
     * Builds the event from the URI query. A missing or malformed mag, ipo, lat, lon or timemills
     * parameter makes this return null. Long.decode also accepts "0x" and "#"
     * hex, and reads a leading 0 as octal.
     */
    private Earthquake getEarthquakeFromLink(Intent intent) {
        String id;
        double mag;
        double ipo;
        double lat;
        double lon;
        String place;
        String time;
        String updated;
        String url;
        String provider;
        String dateFormat;
        long timeMills;
        Uri quakeUri = intent.getData();
        if (quakeUri != null) {
            // The detail link is read in its own try block, so a failure only leaves url null and
            // the rest of the event is still built.
            try {
                url = quakeUri.getQueryParameter(DETAIL);
            } catch (Exception e) {
                e.printStackTrace();
                url = null;
            }
            try {
                id = quakeUri.getQueryParameter(ID);
                // getQueryParameter returns null for a missing key. Double.parseDouble and
                // Long.decode then throw, and the catch below turns the error into a null event.
                mag = Double.parseDouble(quakeUri.getQueryParameter(MAG));
                ipo = Double.parseDouble(quakeUri.getQueryParameter(IPO));
                lat = Double.parseDouble(quakeUri.getQueryParameter(LAT));
                lon = Double.parseDouble(quakeUri.getQueryParameter(LON));
                place = quakeUri.getQueryParameter(PLACE);
                time = quakeUri.getQueryParameter(TIME);
                updated = quakeUri.getQueryParameter(UPDATED);
                provider = quakeUri.getQueryParameter(PROVIDER);
                dateFormat = quakeUri.getQueryParameter(DATEFORMAT);
                timeMills = Long.decode(quakeUri.getQueryParameter(TIMEMILLS));
                // The two nulls are constructor fields that the link does not carry.
                return new Earthquake(id, mag, ipo, lat, lon, place, time, updated, url, null, null, provider, dateFormat, timeMills);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reached only for a non-null action other than VIEW. It expects a "message" extra holding
     * JSON whose Data, message, data and properties chain ends in the event. Both timestamps are
     * parsed as UTC strings and rewritten in the user's date format.
     */
    private Earthquake getEarthquakeFromENS(Intent intent) {
        Bundle message = intent.getExtras();
        String json = message.getString(INTENT_LINK);
        JsonParser jsonParser = JsonParser.getInstance();
        Earthquake earthquake = jsonParser.fromJson(json, Data.class).getMessage().getData().getProperties();
        Date timeDate = DateManager.getDateFromUTCString(earthquake.getTimeString());
        Date updateDate = DateManager.getDateFromUTCString(earthquake.getUpdateTime());
        // The place is upper-cased only when the preference is on and a place exists.
        if (mSharedPreferenceManager.isCapitalizeEnabled() && earthquake.getPlace() != null) {
            earthquake.setPlace(earthquake.getPlace().toUpperCase());
        }
        String dateFormat = mSharedPreferenceManager.getDateFormat();
        earthquake.setTimeString(DateManager.getStringFromDate(dateFormat, timeDate.getTime()));
        earthquake.setUpdateTime(DateManager.getStringFromDate(dateFormat, updateDate.getTime()));
        return earthquake;
    }
}
