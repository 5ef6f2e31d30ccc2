/*
 * Lets the user mark places on a map, each with a name, a radius in km, a minimum magnitude and an
 * on/off flag, drawn as a marker plus a filled circle. `onMapReady` sets up the map and starts a
 * background load from `DatabaseAdapter`. The loaded places are merged with any tapped in
 * meanwhile and then redrawn. Tapping the map adds a place from the editor values. Tapping an info
 * window loads that place into the bottom-sheet editors, and hiding the sheet writes the editors
 * back into it. `onStop` saves a copy of the list on a background thread, and the result code
 * returned to the caller is the number of enabled places.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.DatabaseAdapter;
import com.talvetor.xhafe.earthquakepro.controllers.FileManager;
import com.talvetor.xhafe.earthquakepro.controllers.LocationProvider;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.controllers.WindowManager;
import com.talvetor.xhafe.earthquakepro.models.Place;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class PlacesActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.CancelableCallback, View.OnClickListener {
    /**
     * Sheet state drives editing: hidden commits edits through its callback, collapsed follows a
     * marker tap, and expanded follows an info-window tap.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private GoogleMap mMap;
    /**
     * Replaced wholesale once loading finishes; each `Place` holds references to its own marker
     * and circle so they can be restyled or removed.
     */
    private ArrayList<Place> mPlaces;
    private TextInputEditText nameTextView;
    private MaterialTextView distanceTextView, magnitudeTextView;
    private AppCompatSeekBar distanceProgressBar, magnitudeProgressBar;
    private Chip statusSwitch;
    /**
     * Position of the place currently in the editor, set from the tapped marker and matched by
     * exact equality in `getAlertIndex`.
     */
    private double lat = 0.0, lon = 0.0;
    /**
     * Editor's on/off value; new places taken from `onMapClick` inherit it, and `getAlert`
     * overwrites it with the opened place's flag.
     */
    private boolean status = true;
    /**
     * Kept as fields so `onDestroy` can interrupt them.
     */
    private Thread mapType, getAlerts;
    /**
     * Set only after the stored places are merged in, so `saveAlertsTask` never writes a list that
     * lacks them.
     */
    private boolean alertsLoaded = false;
    private Location mCurrentLocation;
    private LocationProvider locationProvider;

    /**
     * Keeps the latest non-null fix for the location button and for dropping a place in
     * `onFinish`.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (location != null) {
                mCurrentLocation = location;
            }
        }
    };
    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(getApplicationContext());
        // The theme has to be chosen before `setContentView` inflates the layout.
        if (sharedPreferenceManager.isNightModeEnabled())
            setTheme(R.style.ThemeMapDark);
        setContentView(R.layout.activity_places);
        DatabaseAdapter.getInstance(getApplicationContext());
        int statusHeight = WindowManager.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pushes the layout down by the status-bar height so it sits below the bar.
            WindowManager.setMargins(findViewById(R.id.layout), 0, statusHeight, 0, 0);
        }
        mPlaces = new ArrayList<>();
        locationProvider = new LocationProvider(this, locationCallback);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null)
            mapFragment.getMapAsync(this);
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.scrollView));
        // The editor stays out of sight until a marker is tapped.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int state) {
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    // Commits the editor values to the place at `lat`, `lon`; if no place matches,
                    // for example after a delete, `updateAlert` does nothing.
                    updateAlert(PlacesActivity.this, lat, lon);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });
        nameTextView = findViewById(R.id.name);
        distanceProgressBar = findViewById(R.id.distance);
        distanceProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is used directly as kilometres, so progress 250 shows "250 km".
                distanceTextView.setText(String.format("%s km", i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        magnitudeProgressBar = findViewById(R.id.magnitude);
        magnitudeProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress counts tenths of magnitude, so 45 shows "4.5+".
                magnitudeTextView.setText(String.format("%s+", ((double) i) / 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        statusSwitch = findViewById(R.id.status);
        statusSwitch.setOnClickListener(this);
        distanceTextView = findViewById(R.id.distanceText);
        magnitudeTextView = findViewById(R.id.magnitudeText);
        Chip chipDelete = findViewById(R.id.delete);
        chipDelete.setOnClickListener(this);
        FloatingActionButton fabPlace = findViewById(R.id.fab);
        fabPlace.setOnClickListener(this);
        FloatingActionButton fabReset = findViewById(R.id.fabReset);
        fabReset.setOnClickListener(this);
        FloatingActionButton fabLocation = findViewById(R.id.fabLocation);
        fabLocation.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.locationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveAlertsTask();
        this.locationProvider.stopLocationUpdates();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.status:
                // Toggling disables or enables the editors. Hiding the sheet then stores the new
                // flag into the place through the sheet callback.
                status = !status;
                nameTextView.setEnabled(status);
                distanceProgressBar.setEnabled(status);
                magnitudeProgressBar.setEnabled(status);
                if (!status)
                    statusSwitch.setText(R.string.turn_on);
                else
                    statusSwitch.setText(R.string.turn_off);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.delete:
                // Removes the map objects before the list entry, since the entry holds the only
                // references to them here.
                int index = getAlertIndex(lat, lon);
                if (index > -1) {
                    mPlaces.get(index).marker.remove();
                    mPlaces.get(index).circle.remove();
                    mPlaces.remove(index);
                }
                // The place is already gone, so the hide callback finds no match and writes
                // nothing back.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.fabReset:
                new AlertDialog.Builder(this).setTitle(R.string.reset).
                        setMessage(R.string.delete_current_places).setCancelable(true).
                        setPositiveButton(android.R.string.ok, ((dialogInterface, i) -> {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            if (!(mMap == null)) {
                                // `mMap.clear()` drops every marker and circle, and the list is
                                // emptied with it so the next save on stop stores no places.
                                mMap.clear();
                                mPlaces.clear();
                            }
                        })).setNegativeButton(android.R.string.cancel, null).show();
                break;
            case R.id.fab:
                // Commits pending edits before the count is taken, so the result reflects them;
                // the save then runs in `onStop`.
                updateAlert(this, lat, lon);
                setResult(countActiveFilters());
                finish();
                break;
            case R.id.fabLocation:
                if ((mCurrentLocation != null) && (mMap != null)) {
                    float zoomInLevel = sharedPreferenceManager.getZoomInLevel();
                    // Passing `this` as the callback makes `onFinish` drop a place at the location
                    // once the 3000 ms animation ends.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude()), zoomInLevel), 3000, this);
                } else
                    Snackbar.make(view, R.string.enable_gps_to_use_feature, Snackbar.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Pads the top of the map by 180 dp, converted to pixels for this screen.
        int mapPadding = (int) WindowManager.convertDpToPixel(180, this);
        mMap.setPadding(0, mapPadding, 0, 0);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        // The my-location layer is turned on only when fine location permission is already
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(true);
        if (sharedPreferenceManager.isNightModeEnabled()) {
            // Reads the style file off the UI thread; the style itself must be applied on the UI
            // thread.
            mapType = new Thread(() -> {
                final String style = FileManager.readRawTextFile(this, R.raw.black_map);
                runOnUiThread(() -> mMap.setMapStyle(new MapStyleOptions(style)));
            });
            mapType.start();
        }
        // Loading starts only now, so `setupMap` always has a map to draw on.
        getAlertsTask();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap while the sheet is showing only hides it, which commits the edits. A tap while it
        // is hidden creates a new place.
        if (!(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN))
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else {
            Place place = new Place(getNameTextView(), latLng.latitude,
                    latLng.longitude, getDistanceProgressBar(),
                    getMagnitudeProgressBar(), status);
            MarkerOptions options = new MarkerOptions().position(latLng).
                    icon(getIconByStatus(status)).title(getNameTextView()).
                    snippet(getString(R.string.tap_to_set_filter));
            Marker marker = mMap.addMarker(options);
            marker.showInfoWindow();
            place.addMarker(marker);
            // Distance is in km and the radius in metres: 50 km gives 50000 m. Stroke and fill use
            // the same status colour.
            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(place.distance * 1000)
                    .strokeColor(getStrokeColor(this, status))
                    .fillColor(getStrokeColor(this, status))
                    .strokeWidth(5);
            place.addCircle(mMap.addCircle(circleOptions));
            mPlaces.add(place);
        }
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        marker.showInfoWindow();
        // Returning true consumes the tap, so the map skips its default marker handling; the info
        // window is shown explicitly above.
        if (!(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED))
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return true;
    }

    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {
        // Remembers which place is being edited for the later write-back or delete.
        lat = marker.getPosition().latitude;
        lon = marker.getPosition().longitude;
        getAlert(lat, lon);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set on every key press before default handling, so leaving with Back still
        // reports the enabled count.
        setResult(countActiveFilters());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the loader and style threads if they were started.
        if (!(getAlerts == null))
            getAlerts.interrupt();
        if (!(mapType == null))
            mapType.interrupt();
    }

    @Override
    public void onCancel() {
    }

    // After the camera reaches the current location, a place is dropped there
    @Override
    public void onFinish() {
        if ((mMap != null) && (mCurrentLocation != null))
            onMapClick(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
    }

    /**
     * Counts places whose `enabled` flag is set; this is the activity's result code.
     */
    private int countActiveFilters() {
        int count = 0;
        for (int i = 0; i < mPlaces.size(); i++)
            if (mPlaces.get(i).enabled)
                count++;
        return count;
    }

    /**
     * Returns the first place whose coordinates both equal the arguments exactly, or -1 if there
     * is none.
     */
    private int getAlertIndex(double latitude, double longitude) {
        for (int i = 0; i < mPlaces.size(); i++)
            if ((mPlaces.get(i).latitude == latitude) && (mPlaces.get(i).longitude == longitude))
                return i;
        return -1;
    }

    private String getNameTextView() {
        String name = nameTextView.getText().toString();
        // An empty name field falls back to the `my_place` string.
        if (name.isEmpty())
            return getString(R.string.my_place);
        else
            return name;
    }

    private double getDistanceProgressBar() {
        return distanceProgressBar.getProgress();
    }

    private double getMagnitudeProgressBar() {
        // Converts tenths to magnitude: progress 45 gives 4.5.
        return ((double) magnitudeProgressBar.getProgress()) / 10;
    }

    private static BitmapDescriptor getIconByStatus(boolean status) {
        if (!status)
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        else
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
    }

    private static int getStrokeColor(Context context, boolean status) {
        if (!status)
            return ContextCompat.getColor(context, R.color.circleRed);
        else
            return ContextCompat.getColor(context, R.color.circleGreen);
    }

    /**
     * Builds a fresh `Place` from the editor values while reusing the existing marker and circle.
     * The old entry is removed and the new one is appended, so the edited place moves to the end
     * of the list.
     */
    private void updateAlert(Context context, double latitude, double longitude) {
        int index = getAlertIndex(latitude, longitude);
        if (index > -1) {
            Marker marker = mPlaces.get(index).marker;
            Circle circle = mPlaces.get(index).circle;
            mPlaces.remove(index);
            Place place = new Place(getNameTextView(), latitude, longitude, getDistanceProgressBar(), getMagnitudeProgressBar(), status);
            marker.setTitle(getNameTextView());
            marker.setIcon(getIconByStatus(status));
            marker.showInfoWindow();
            place.addMarker(marker);
            // Radius is updated from km to metres, as in `onMapClick`.
            circle.setRadius(getDistanceProgressBar() * 1000);
            circle.setStrokeColor(getStrokeColor(context, status));
            circle.setFillColor(getStrokeColor(context, status));
            place.addCircle(circle);
            mPlaces.add(place);
        }
    }

    /**
     * The inverse of `updateAlert`: it copies the stored place into the editors and the shared
     * `status` field.
     */
    private void getAlert(double latitude, double longitude) {
        int index = getAlertIndex(latitude, longitude);
        if (index > -1) {
            Place place = mPlaces.get(index);
            status = place.enabled;
            nameTextView.setText(place.name);
            // Puts the cursor after the last character of the name.
            nameTextView.setSelection(place.name.length());
            nameTextView.setEnabled(status);
            // The cast truncates any fraction of the stored distance.
            distanceProgressBar.setProgress((int) place.distance);
            distanceProgressBar.setEnabled(status);
            distanceTextView.setText(String.format("%s km", (int) place.distance));
            // Magnitude back to tenths: 4.5 becomes progress 45.
            magnitudeProgressBar.setProgress((int) (place.magnitude * 10));
            magnitudeProgressBar.setEnabled(status);
            magnitudeTextView.setText(String.format("%s+", place.magnitude));
            if (!status)
                statusSwitch.setText(R.string.turn_on);
            else
                statusSwitch.setText(R.string.turn_off);
        }
    }

    /**
     * Clears the map and draws every place again, replacing each place's marker and circle
     * references with the new ones.
     */
    private void setupMap() {
        if (mMap != null) {
            mMap.clear();
            for (int i = 0; i < mPlaces.size(); i++) {
                LatLng latLng = new LatLng(mPlaces.get(i).latitude, mPlaces.get(i).longitude);
                MarkerOptions options = new MarkerOptions().position(latLng).
                        draggable(false).icon(getIconByStatus(mPlaces.get(i).enabled)).
                        title(mPlaces.get(i).name).
                        snippet(getString(R.string.tap_to_set_filter));
                Marker marker;
                marker = mMap.addMarker(options);
                mPlaces.get(i).addMarker(marker);
                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .radius(mPlaces.get(i).distance * 1000)
                        .strokeColor(getStrokeColor(this, mPlaces.get(i).enabled))
                        .fillColor(getStrokeColor(this, mPlaces.get(i).enabled))
                        .strokeWidth(5);
                Circle circle = mMap.addCircle(circleOptions);
                mPlaces.get(i).addCircle(circle);
            }
        }
    }

    private void getAlertsTask() {
        getAlerts = new Thread(() -> {
            // The loaded places are merged with any added meanwhile. Drawing and the empty-list
            // hint must run on the UI thread.
            final ArrayList<Place> loaded = DatabaseAdapter.getAlerts();
            runOnUiThread(() -> {
                // Places tapped in before loading finished are appended after the stored ones.
                loaded.addAll(mPlaces);
                mPlaces = loaded;
                alertsLoaded = true;
                if (mPlaces.size() == 0) {
                    Toast.makeText(this, R.string.touch_the_map_to_choose_a_point, Toast.LENGTH_LONG).show();
                }
                setupMap();
            });
        });
        getAlerts.start();
    }

    private void saveAlertsTask() {
        if (!alertsLoaded)
            return;
        // The copy is taken on the UI thread, so later changes to `mPlaces` do not reach the
        // writer thread.
        final ArrayList<Place> places = new ArrayList<>(mPlaces);
        new Thread(() -> DatabaseAdapter.createAlerts(places)).start();
    }
}
