/*
 * A map screen for editing notification places, each defined by a name, a centre, a radius in km,
 * a minimum magnitude and an enabled flag. mPlaces holds the places in memory, and each Place
 * carries its own marker and circle. Entries are matched only by exact latitude and longitude.
 * Once the map is ready, the stored places are loaded on a background thread, merged on the UI
 * thread and drawn. Tapping empty map adds a place built from the current editor values. Tapping a
 * marker's info window loads that place into the bottom-sheet editor. Hiding the sheet writes the
 * edits back through updateAlert. The list is saved on stop, but only after the load has finished,
 * and the result code is the count of enabled places.
 */
package com.talvetor.xhafe.earthquakepro.impl.notification;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.almeto.common.impl.FileManager;
import com.almeto.common.impl.LocationProvider;
import com.almeto.common.impl.ResourceManager;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.WindowManager;
import com.almeto.common.impl.models.Place;
import com.talvetor.xhafe.earthquakepro.R;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class NotificationPlaceActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.CancelableCallback, View.OnClickListener {

    /**
     * Shared by map callbacks, button clicks and the load callback. It is touched only on the UI
     * thread, and saving works from a copy.
     */
    private final ArrayList<Place> mPlaces = new ArrayList<>(10);
    private SharedPreferenceManager mSharedPreferenceManager;
    private GoogleMap mMap;
    private TextInputEditText mNameTextView;
    private AppCompatSeekBar mDistanceProgressBar, mMagnitudeProgressBar;
    private MaterialTextView mDistanceTextView, mMagnitudeTextView;
    private AppCompatButton mStatusSwitch;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    /**
     * mGetAlerts loads the stored places and mMapType reads the night map style. Both are kept so
     * onDestroy can interrupt them.
     */
    private Thread mGetAlerts, mMapType;
    /**
     * Guards onStop. Saving before the load completes would overwrite the stored places with a
     * partial or empty list.
     */
    private boolean mAlertsLoaded = false;
    /**
     * Position of the place currently open in the editor, set from the tapped marker. Until a
     * marker is tapped it is 0,0, and updateAlert and delete find no match unless a place sits
     * exactly there.
     */
    private double lat = 0, lon = 0;
    /**
     * Enabled flag shown in the editor. It is also applied to places created by map taps, so a new
     * place inherits whatever place was last opened or toggled.
     */
    private boolean status = true;
    private Location mCurrentLocation;
    private LocationProvider mLocationProvider;
    /**
     * Keeps only the newest non-null fix, which fabLocation and onFinish use to centre the map and
     * drop a place.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location lastLocation = locationResult.getLastLocation();
            if (lastLocation != null) {
                mCurrentLocation = lastLocation;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // The dark theme must be set before setContentView for it to apply to the inflated layout.
        if (mSharedPreferenceManager.isNightModeEnabled()) {
            setTheme(R.style.ThemeMapDark);
        }
        setContentView(R.layout.activity_places);
        int statusBarHeight = WindowManager.getStatusBarHeight(this);
        // Pushes the layout below the status bar by its measured height.
        WindowManager.setMargins(findViewById(R.id.layout), 0, statusBarHeight, 0, 0);
        mLocationProvider = new LocationProvider(this, locationCallback);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.scrollView));
        // The editor starts hidden, so the first map tap creates a place instead of only closing
        // the sheet.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // Every way of closing the sheet (swipe, map tap, the status button, delete)
                // passes through here and commits the editor to the current lat/lon entry, if one
                // matches.
                if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    updateAlert(NotificationPlaceActivity.this, lat, lon);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }

        });
        mNameTextView = findViewById(R.id.name);
        mDistanceProgressBar = findViewById(R.id.distanceTextView);
        mDistanceProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Distance progress is whole kilometres, for example progress 120 shows "120 km".
                mDistanceTextView.setText(String.format("%s km", i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mMagnitudeProgressBar = findViewById(R.id.magnitude);
        mMagnitudeProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Magnitude progress is tenths, for example progress 45 shows "4.5+".
                mMagnitudeTextView.setText(String.format("%s+", i / (double) 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mStatusSwitch = findViewById(R.id.statusButtonView);
        mStatusSwitch.setOnClickListener(this);
        mDistanceTextView = findViewById(R.id.distanceText);
        mMagnitudeTextView = findViewById(R.id.magnitudeText);
        AppCompatButton deleteButtonView = findViewById(R.id.deleteButtonView);
        deleteButtonView.setOnClickListener(this);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        FloatingActionButton fabReset = findViewById(R.id.fabReset);
        fabReset.setOnClickListener(this);
        FloatingActionButton fabLocation = findViewById(R.id.fabLocation);
        fabLocation.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLocationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // See mAlertsLoaded. Location updates stop whatever the load state.
        if (mAlertsLoaded) {
            saveAlertsTask();
        }
        mLocationProvider.stopLocationUpdates();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab) {
            // Commits any open edit before the result count is taken.
            updateAlert(this, lat, lon);
            setResult(countActiveFilters());
            finish();

        } else if (id == R.id.statusButtonView) {
            // Changes only the editor state and disables its inputs. Hiding the sheet afterwards
            // is what applies the new flag to the place through the sheet callback.
            status = !status;
            mNameTextView.setEnabled(status);
            mDistanceProgressBar.setEnabled(status);
            mMagnitudeProgressBar.setEnabled(status);
            if (!status) {
                mStatusSwitch.setText(R.string.turn_on);
            } else {
                mStatusSwitch.setText(R.string.turn_off);
            }
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        } else if (id == R.id.fabReset) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.reset)
                    .setMessage(R.string.delete_current_places)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        // With no map yet, the dialog does nothing beyond hiding the sheet, and
                        // the list is left untouched.
                        if (mMap != null) {
                            mMap.clear();
                            mPlaces.clear();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();

        } else if (id == R.id.fabLocation) {
            if (mCurrentLocation != null && mMap != null) {
                // Animates over 3000 ms with this activity as callback. When the animation
                // completes, onFinish adds a place at the current location. Cancelling it adds
                // nothing.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), mSharedPreferenceManager.getZoomInLevel()), 3000, NotificationPlaceActivity.this);
            } else {
                Snackbar.make(view, R.string.enable_gps_to_use_feature, Snackbar.LENGTH_LONG).show();
            }

        } else if (id == R.id.deleteButtonView) {
            // Removes the place at lat/lon together with its marker and circle, so no stale
            // overlay stays on the map.
            int index = getAlertIndex(lat, lon);
            if (index > -1) {
                mPlaces.get(index).getMarker().remove();
                mPlaces.get(index).getCircle().remove();
                mPlaces.remove(index);
            }
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // 180 dp of top padding keeps map controls and the camera centre clear of the top overlay.
        int paddingBottom = (int) WindowManager.convertDpToPixel(180, this);
        mMap.setPadding(0, paddingBottom, 0, 0);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        // The blue location dot is shown only when fine location is already granted. No permission
        // is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        if (mSharedPreferenceManager.isNightModeEnabled()) {
            // The style file is read off the UI thread, and applying it is posted back because map
            // calls need the UI thread.
            mMapType = new Thread(() -> {
                String style = FileManager.readRawTextFile(NotificationPlaceActivity.this, R.raw.black_map);
                runOnUiThread(() -> mMap.setMapStyle(new MapStyleOptions(style)));
            });
            mMapType.start();
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
        // Loading starts only once the map exists, so setupMap can draw the loaded places.
        getAlertsTask();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // With the editor open, a tap only closes it, and the sheet callback saves the edits. A
        // place is added only when the sheet is already hidden.
        if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            Place place = new Place(getNameTextView(), latLng.latitude, latLng.longitude, getDistanceProgressBar(), getMagnitudeProgressBar(), status);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(getIconByStatus(status)).title(getNameTextView()).snippet(getString(R.string.tap_to_set_filter));
            Marker marker = mMap.addMarker(markerOptions);
            marker.showInfoWindow();
            place.addMarker(marker);
            // Distance is in km and circle radius in metres, for example 50 km gives 50000 m.
            // Stroke and fill use the same colour.
            CircleOptions circleOptions = new CircleOptions().center(latLng).radius(place.getDistance() * 1000).strokeColor(getStrokeColor(this, status)).fillColor(getStrokeColor(this, status)).strokeWidth(5.0f);
            Circle circle = mMap.addCircle(circleOptions);
            place.addCircle(circle);
            mPlaces.add(place);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // Returning true consumes the click, so only the info window opens and the sheet
        // collapses. Editing needs a second tap on the info window.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The marker's exact position is the key that getAlertIndex, updateAlert and delete later
        // match against.
        lat = marker.getPosition().latitude;
        lon = marker.getPosition().longitude;
        getAlert(lat, lon);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result on every key press, so the back key returns the current count of enabled
        // places.
        setResult(countActiveFilters());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetAlerts != null)
            mGetAlerts.interrupt();
        if (mMapType != null)
            mMapType.interrupt();
    }

    @Override
    public void onFinish() {
        // Drops a place at the user's position once the camera arrives. As with a map tap, it only
        // closes the sheet if the sheet is open.
        if (mMap != null && mCurrentLocation != null) {
            onMapClick(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * Counts enabled places. This count is the activity's result code.
     */
    private int countActiveFilters() {
        int count = 0;
        for (int i = 0; i < mPlaces.size(); i++) {
            if (mPlaces.get(i).isEnabled()) count++;
        }
        return count;
    }

    /**
     * Uses exact double equality. This works because lat/lon are copied from the marker's own
     * position and places keep the coordinates they were created with.
     */
    private int getAlertIndex(double lat, double lon) {
        for (int i = 0; i < mPlaces.size(); i++) {
            if (mPlaces.get(i).getLatitude() == lat && mPlaces.get(i).getLongitude() == lon) {
                return i;
            }
        }
        return -1;
    }

    private String getNameTextView() {
        String text = mNameTextView.getText().toString();
        // An empty field falls back to the default place name, both for new places and for edits.
        return text.isEmpty() ? getString(R.string.my_place) : text;
    }

    private double getDistanceProgressBar() {
        return mDistanceProgressBar.getProgress();
    }

    private double getMagnitudeProgressBar() {
        // Converts tenths to magnitude, for example 45 becomes 4.5.
        return mMagnitudeProgressBar.getProgress() / (double) 10;
    }

    /**
     * Enabled places get a green marker and disabled ones a red marker.
     */
    private static BitmapDescriptor getIconByStatus(boolean status) {
        if (!status) {
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        }
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
    }

    private static int getStrokeColor(Context context, boolean status) {
        if (!status) {
            return ContextCompat.getColor(context, R.color.circleRed);
        }
        return ContextCompat.getColor(context, R.color.circleGreen);
    }

    /**
     * Replaces the matching entry with a Place built from the editor values, keeping the same
     * coordinates. The existing marker and circle are restyled and reattached instead of
     * recreated. The entry moves to the end of the list.
     */
    private void updateAlert(Context context, double lat, double lon) {
        int index = getAlertIndex(lat, lon);
        if (index > -1) {
            Marker marker = mPlaces.get(index).getMarker();
            Circle circle = mPlaces.get(index).getCircle();
            mPlaces.remove(index);
            Place place = new Place(getNameTextView(), lat, lon, getDistanceProgressBar(), getMagnitudeProgressBar(), status);
            marker.setTitle(getNameTextView());
            marker.setIcon(getIconByStatus(status));
            marker.showInfoWindow();
            place.addMarker(marker);
            // The radius comes straight from the seek bar, for example 30 km gives 30000 m.
            circle.setRadius(getDistanceProgressBar() * 1000);
            circle.setStrokeColor(getStrokeColor(context, status));
            circle.setFillColor(getStrokeColor(context, status));
            place.addCircle(circle);
            mPlaces.add(place);
        }
    }

    private void getAlert(double lat, double lon) {
        int index = getAlertIndex(lat, lon);
        if (index > -1) {
            Place place = mPlaces.get(index);
            // Loading a place also sets the shared status flag, so the next map-tap place inherits
            // it.
            status = place.isEnabled();
            mNameTextView.setText(place.getName());
            mNameTextView.setSelection(place.getName().length());
            mNameTextView.setEnabled(status);
            // Distance is stored as a double but the bar takes whole kilometres.
            mDistanceProgressBar.setProgress((int) place.getDistance());
            mDistanceProgressBar.setEnabled(status);
            mDistanceTextView.setText(String.format("%s km", (int) place.getDistance()));
            // Magnitude is scaled back to tenths for the bar, for example 4.5 becomes 45.
            mMagnitudeProgressBar.setProgress((int) (place.getMagnitude() * 10d));
            mMagnitudeProgressBar.setEnabled(status);
            mMagnitudeTextView.setText(String.format("%s+", place.getMagnitude()));
            Drawable drawable;
            // A disabled place shows the "turn on" label with the location-on icon. An enabled
            // place shows "turn off" with location-off.
            if (!status) {
                drawable = ResourceManager.getAttributeDrawable(this, R.attr.icLocationOn);
                mStatusSwitch.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mStatusSwitch.setText(R.string.turn_on);
            } else {
                drawable = ResourceManager.getAttributeDrawable(this, R.attr.icLocationOff);
                mStatusSwitch.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mStatusSwitch.setText(R.string.turn_off);
            }
        }
    }

    /**
     * Clears every overlay and redraws one marker and circle per place, replacing each Place's
     * marker and circle handles.
     */
    private void setupMap() {
        if (mMap != null) {
            mMap.clear();
            for (int i = 0; i < mPlaces.size(); i++) {
                final LatLng latLng = new LatLng(mPlaces.get(i).getLatitude(), mPlaces.get(i).getLongitude());
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(false).icon(getIconByStatus(mPlaces.get(i).isEnabled())).title(mPlaces.get(i).getName()).snippet(getString(R.string.tap_to_set_filter));
                Marker marker = mMap.addMarker(markerOptions);
                mPlaces.get(i).addMarker(marker);
                CircleOptions circleOptions = new CircleOptions().center(latLng).radius(mPlaces.get(i).getDistance() * 1000).strokeColor(getStrokeColor(this, mPlaces.get(i).isEnabled())).fillColor(getStrokeColor(this, mPlaces.get(i).isEnabled())).strokeWidth(5.0f);
                Circle circle = mMap.addCircle(circleOptions);
                mPlaces.get(i).addCircle(circle);
            }
        }
    }

    private void getAlertsTask() {
        Context applicationContext = getApplicationContext();
        mGetAlerts = new Thread(() -> {
            // Runs off the UI thread and uses the application context so the thread holds no
            // reference to the activity.
            ArrayList<Place> loaded = new ArrayList<>(Place.getAlerts(applicationContext));
            runOnUiThread(() -> {
                // Appends rather than replaces, so places tapped in before loading finished are
                // kept alongside the stored ones.
                mPlaces.addAll(loaded);
                mAlertsLoaded = true;
                if (mPlaces.size() == 0) {
                    Toast.makeText(NotificationPlaceActivity.this, R.string.touch_the_map_to_start, Toast.LENGTH_LONG).show();
                }
                // Clears the map first, so markers already added are redrawn together with the
                // loaded ones.
                setupMap();
            });
        });
        mGetAlerts.start();
    }

    private void saveAlertsTask() {
        Context applicationContext = getApplicationContext();
        // A snapshot copy, so UI-thread edits after onStop cannot change the list while the
        // background thread writes it.
        ArrayList<Place> places = new ArrayList<>(mPlaces);
        new Thread(() -> Place.createAlerts(applicationContext, places)).start();
    }

}
