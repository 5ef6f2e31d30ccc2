/*
 * A map screen where the user places circular alert areas, each kept as a Filter with its own
 * marker and circle. Stored filters load on a background thread once the map is ready, and only
 * after that are map taps and info-window taps wired up. A tap with the panel collapsed adds a
 * filter from the form values. An info-window tap copies that filter into the sliding panel's
 * form, and collapsing the panel writes the form back into it. The lat and lon fields act as the
 * key of the selected filter. On stop, a snapshot of the list is saved on another thread under a
 * shared lock, and the result code returned to the caller is the number of enabled filters.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.database.DatabaseAdapter;
import com.talvetor.xhafe.earthquakepro.objects.Filter;
import com.talvetor.xhafe.earthquakepro.utils.FileManager;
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class FilterActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private SharedPreferences prefs;

    private GoogleMap mMap;

    private ArrayList<Filter> mFilters;

    /**
     * Position of the filter most recently added or selected; getAlertIndex compares against these
     * exactly, and at the initial 0,0 they match only a filter placed at that point.
     */
    private double lat = 0, lon = 0;

    private TextInputEditText name, distance, magnitude;

    private CheckBox updates, enabled;

    private SlidingUpPanelLayout slidingUpPanelLayout;

    private Toolbar toolbar;

    /**
     * getAlerts loads the stored filters and is also checked by saveAlertsTask to tell whether
     * loading has finished; mapType reads the dark map style.
     */
    private Thread getAlerts, mapType;

    /**
     * Static, so it is shared by every instance and keeps a load from one screen and a save from
     * another from touching the database together.
     */
    private static final Object ALERTS_LOCK = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The theme has to be set before setContentView for the inflated views to use it.
        if (prefs.getBoolean(getString(R.string.night_mode_key), false)){
            setTheme(R.style.ThemeBaseDark);
        }

        setContentView(R.layout.activity_alerts);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DatabaseAdapter.getInstance(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(MainActivity.getAttributeDrawable(this, R.attr.icActionClose));
        }

        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.addPanelSlideListener(this);

        mFilters = new ArrayList<>();

        name= findViewById(R.id.name);
        distance = findViewById(R.id.distance);
        magnitude = findViewById(R.id.magnitude);

        updates = findViewById(R.id.updates);
        enabled = findViewById(R.id.enabled);
        // Unchecking enabled locks the other inputs, so a disabled filter's parameters cannot be
        // edited until it is re-enabled.
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                name.setEnabled(isChecked);
                distance.setEnabled(isChecked);
                magnitude.setEnabled(isChecked);
                updates.setEnabled(isChecked);
            }
        });

        Button remove = findViewById(R.id.remove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marker and circle are removed from the map before the entry is dropped,
                // otherwise they would stay drawn with nothing referring to them; with no match
                // only the panel collapses.
                int index = getAlertIndex(lat, lon);
                if (index > -1) {
                    mFilters.get(index).marker.remove();
                    mFilters.get(index).circle.remove();
                    mFilters.remove(index);
                }
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alerts, menu);
        menu.findItem(R.id.action_active_alerts);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Writes any open form edits into the selected filter before leaving, then returns
                // the enabled count as the result code, for example 3 when three filters are
                // enabled.
                updateAlert(this, lat, lon);
                setResult(countActiveFilters());
                finish();
                break;
            // The four menu items map onto setStatus as (set, status): updates on/off change every
            // filter's updates flag, and alerts on/off change every enabled flag.
            case R.id.action_enable_updates:
                item.setChecked(true);
                setStatus(true, false);
                break;
            case R.id.action_disable_updates:
                item.setChecked(true);
                setStatus(false, false);
                break;
            case R.id.action_active_alerts:
                item.setChecked(true);
                setStatus(true, true);
                break;
            case R.id.action_deactive_alerts:
                item.setChecked(true);
                setStatus(false, true);
                break;
            case R.id.action_clear:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.clear_places_alert_title)
                        .setMessage(R.string.clear_places_alert_desc)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is emptied only when the map exists; before the map is
                                // ready this leaves the list as it is.
                                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                                if (mMap != null) {
                                    mMap.clear();
                                    mFilters.clear();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // The style file is read off the UI thread, but setMapStyle is posted back to the UI
        // thread because the map may only be changed there.
        if (prefs.getBoolean(getString(R.string.night_mode_key), false)){
            mapType = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String mapStyle = FileManager.readRawTextFile(FilterActivity.this, R.raw.black_map);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMap.setMapStyle(new MapStyleOptions(mapStyle));
                        }
                    });
                }
            });
            mapType.start();
        }
        // Loading starts only once the map exists because its UI step draws on mMap and registers
        // the tap listeners, so taps made before loading ends are ignored rather than added to a
        // list about to be replaced.
        getAlertsTask();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // While the panel is open, a tap only collapses it, which commits the form through
        // onPanelStateChanged; a new filter is added only when the panel is already collapsed.
        if (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else {
            lat = latLng.latitude;
            lon = latLng.longitude;

            // Empty fields fall back to defaults, so a blank form gives a 150 radius and magnitude
            // 3.0; the new filter is last in the list, which is why size()-1 is used below.
            mFilters.add(new Filter(getName(), lat, lon, getDistance(), getMagnitude(), updates.isChecked(), enabled.isChecked()));
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(getIconByStatus(enabled.isChecked())).title(getName()).snippet(getString(R.string.position_snippet));
            Marker marker = mMap.addMarker(markerOptions);
            marker.showInfoWindow();
            mFilters.get(mFilters.size()-1).addMarker(marker);

            // The filter's distance is multiplied by 1000 for the metre radius, so 150 becomes a
            // 150000 m circle; stroke and fill share one colour.
            CircleOptions circleOptions = new CircleOptions().center(latLng).radius(mFilters.get(mFilters.size()-1).distance * 1000).strokeColor(getStrokeColor(this, enabled.isChecked())).fillColor(getStrokeColor(this, enabled.isChecked())).strokeWidth(5);
            Circle circle = mMap.addCircle(circleOptions);
            mFilters.get(mFilters.size()-1).addCircle(circle);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Selecting a marker makes its position the key for later edits, then loads that filter
        // into the form.
        lat = marker.getPosition().latitude;
        lon = marker.getPosition().longitude;
        getAlert(lat, lon);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Collapsing is the point where form edits are committed to the selected filter.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            toolbar.setTitle(R.string.places);
            updateAlert(this, lat, lon);
        }
        else{
            toolbar.setTitle(R.string.params);
        }
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the panel open only collapses it; any other key, or back with the panel
        // collapsed, records the enabled count as the result before the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return false;
        }
        setResult(countActiveFilters());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves every time the screen stops, including before it is destroyed.
        saveAlertsTask();
    }

    @Override
    protected void onDestroy() {
        if (getAlerts != null) getAlerts.interrupt();
        if (mapType != null) mapType.interrupt();
        super.onDestroy();
    }

    private int countActiveFilters(){
        int total = 0;
        for (int i = 0; i < mFilters.size(); i++){
            if (mFilters.get(i).enabled){
                total++;
            }
        }
        return total;
    }

    /**
     * Uses exact double equality, so the coordinates must be the same values the filter holds; if
     * two filters share a point, the first one in the list wins.
     */
    private int getAlertIndex(double lat, double lon){
        for (int i = 0; i < mFilters.size(); i++){
            if (mFilters.get(i).latitude == lat && mFilters.get(i).longitude == lon) return i;
        }
        return -1;
    }

    private String getName(){
        String tmp = name.getText().toString();
        return tmp.isEmpty() ? getString(R.string.my_place) : tmp;
    }

    private double getDistance(){
        String tmp = distance.getText().toString();
        // Text that is not a number makes parseDouble throw NumberFormatException.
        return Double.parseDouble(tmp.isEmpty() ? "150" : tmp);
    }

    private double getMagnitude(){
        String tmp = magnitude.getText().toString();
        return Double.parseDouble(tmp.isEmpty() ? "3.0" : tmp);
    }

    /**
     * Red marks a disabled filter and green an enabled one; getStrokeColor follows the same rule
     * for circles.
     */
    private static BitmapDescriptor getIconByStatus(boolean status){
        return !status ? BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED) : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
    }

    private static int getStrokeColor(Context context, boolean status){
        return !status ? ContextCompat.getColor(context, R.color.circleRed) : ContextCompat.getColor(context, R.color.circleGreen);
    }

    /**
     * Replaces the matched filter with one built from the form and reuses its marker and circle,
     * updating them in place. Because of remove-then-add the edited filter moves to the end, so
     * editing A in [A, B, C] gives [B, C, A']. With no match nothing changes.
     */
    private void updateAlert(Context context, double lat, double lon){
        int index = getAlertIndex(lat, lon);
        if (index > -1) {
            Marker mMarker = mFilters.get(index).marker;
            Circle mCircle = mFilters.get(index).circle;

            mFilters.remove(index);
            mFilters.add(new Filter(getName(), lat, lon, getDistance(), getMagnitude(), updates.isChecked(), enabled.isChecked()));

            mMarker.setTitle(getName());
            mMarker.setIcon(getIconByStatus(enabled.isChecked()));
            mMarker.showInfoWindow();
            mFilters.get(mFilters.size() - 1).addMarker(mMarker);

            mCircle.setRadius(getDistance() * 1000);
            mCircle.setStrokeColor(getStrokeColor(context, enabled.isChecked()));
            mCircle.setFillColor(getStrokeColor(context, enabled.isChecked()));
            mFilters.get(mFilters.size() - 1).addCircle(mCircle);
        }
    }

    /**
     * Copies the matched filter into the form; the cursor goes to the end of the name. With no
     * match the form keeps its current values.
     */
    private void getAlert(double lat, double lon){
        int index = getAlertIndex(lat, lon);
        if (index > -1){
            name.setText(mFilters.get(index).name);
            name.setSelection(name.getText().length());
            distance.setText(String.valueOf(mFilters.get(index).distance));
            magnitude.setText(String.valueOf(mFilters.get(index).magnitude));
            updates.setChecked(mFilters.get(index).updates);
            enabled.setChecked(mFilters.get(index).enabled);
        }
    }

    // status true sets the enabled flag of every filter, false sets its updates flag
    private void setStatus(boolean set, boolean status){
        for (int i = 0; i < mFilters.size(); i++) {
            if (status){
                mFilters.get(i).enabled = set;
            }
            else {
                mFilters.get(i).updates = set;
            }
        }
        // Redraws so each icon and circle colour matches the changed enabled flags.
        setupMap(this);
    }

    /**
     * Clears every map object and recreates a marker and circle for each filter, rebinding them to
     * it. Does nothing while the map is not ready. Markers drawn here are not draggable, like those
     * from a tap.
     */
    private void setupMap(Context context) {
        if (mMap != null) {
            // Clearing drops every old marker and circle, and each filter is rebound to the new
            // ones below, so the references stay valid for later updates.
            mMap.clear();
            for (int i = 0; i < mFilters.size(); i++) {
                LatLng location = new LatLng(mFilters.get(i).latitude, mFilters.get(i).longitude);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(location)
                        .draggable(false)
                        .icon(getIconByStatus(mFilters.get(i).enabled))
                        .title(mFilters.get(i).name)
                        .snippet(context.getString(R.string.position_snippet));
                Marker marker = mMap.addMarker(markerOptions);
                mFilters.get(i).addMarker(marker);

                CircleOptions circleOptions = new CircleOptions().center(location).radius(mFilters.get(i).distance * 1000).strokeColor(getStrokeColor(context, mFilters.get(i).enabled)).fillColor(getStrokeColor(context, mFilters.get(i).enabled)).strokeWidth(5);
                Circle circle = mMap.addCircle(circleOptions);
                mFilters.get(i).addCircle(circle);
            }
        }
    }

    private void getAlertsTask(){
        getAlerts = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ALERTS_LOCK) {
                    // The whole list reference is swapped from this thread; the UI step below
                    // reads it afterwards.
                    mFilters = DatabaseAdapter.getAlerts();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty stored list shows a hint to tap the map.
                        if (mFilters.size() == 0) {
                            Toast.makeText(FilterActivity.this, R.string.snack_map_tap, Toast.LENGTH_LONG).show();
                        }
                        setupMap(FilterActivity.this);
                        mMap.setOnMapClickListener(FilterActivity.this);
                        mMap.setOnInfoWindowClickListener(FilterActivity.this);
                    }
                });
            }
        });
        getAlerts.start();
    }

    private void saveAlertsTask(){
        // Saving before the stored list has loaded would overwrite it with an incomplete list.
        if (getAlerts == null || getAlerts.isAlive()) return;
        // A shallow copy taken on the UI thread: later adds or removals do not reach the
        // background write, but the Filter objects themselves are shared.
        final ArrayList<Filter> filters = new ArrayList<>(mFilters);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes the list as it stood when the screen stopped.
                synchronized (ALERTS_LOCK) {
                    // Holds the same lock as the load, so a save and a load never run together.
                    DatabaseAdapter.createAlerts(filters);
                }
            }
        }).start();
    }
}
