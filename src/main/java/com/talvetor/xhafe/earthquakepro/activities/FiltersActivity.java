/*
 * Edits a list of place filters on a map, where each filter is a point with a radius in km, a
 * minimum magnitude, and two flags. Each filter is drawn as a marker plus a circle. onMapReady
 * starts a thread that first waits for any pending save, then reads the filters through
 * DatabaseAdapter. Back on the UI thread it swaps in the list, draws it, and only then attaches
 * the map click listeners. A tap on the map with the panel collapsed adds a filter built from the
 * form. A tap on an info window loads that filter into the form and opens the panel, and
 * collapsing the panel writes the form back. The lat and lon fields are the key that ties the form
 * to a filter. onStop saves a copy of the list on a thread chained after any earlier save.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class FiltersActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener,
        SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Form widgets for the filter being edited; their values feed every Filter built in onMapClick
     * and updateAlert.
     */
    private CheckBox updates, enabled;
    private TextInputEditText name, distance, magnitude;
    /**
     * Each entry owns its map marker and circle. The whole list is replaced when loading finishes,
     * so anything added before then is dropped.
     */
    private ArrayList<Filter> mFilters;
    private GoogleMap mMap;
    private Toolbar toolbar;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private Thread getAlerts, mapType;
    /**
     * Gates saving in onStop. Without it, a stop before loading completes would hand the empty
     * startup list to the save.
     */
    private boolean filtersLoaded = false;
    /**
     * Static, so it is shared across instances: a new screen's loader waits for a save started by
     * an earlier instance.
     */
    private static Thread saveThread;
    /**
     * Coordinates of the place currently shown in the form, used as the lookup key in
     * getAlertIndex. They stay 0,0 until a place is tapped, so lookups find nothing unless a
     * filter sits exactly at 0,0.
     */
    private double lat = 0;
    private double lon = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DatabaseAdapter.getInstance(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close);
        }

        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.addPanelSlideListener(this);

        mFilters = new ArrayList<>();

        name = findViewById(R.id.name);
        distance = findViewById(R.id.distance);
        magnitude = findViewById(R.id.magnitude);
        updates = findViewById(R.id.updates);
        enabled = findViewById(R.id.enabled);

        // getAlert's setChecked also fires this listener, so loading a disabled filter greys out
        // its fields.
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                updates.setEnabled(isChecked);
                name.setEnabled(isChecked);
                distance.setEnabled(isChecked);
                magnitude.setEnabled(isChecked);
            }
        });

        Button remove = findViewById(R.id.remove);
        // Collapsing afterwards triggers onPanelStateChanged, which calls updateAlert. That finds
        // nothing because the entry is already gone, so the removed filter is not re-added.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = getAlertIndex(lat,lon);
                if (i > - 1) {
                    mFilters.get(i).marker.remove();
                    mFilters.get(i).circle.remove();
                    mFilters.remove(i);
                }
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        // Map listeners are not set here; getAlertsTask attaches them once the filters are loaded.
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
        int id = item.getItemId();
        switch (id){
            case R.id.action_info:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            // Clears both the map and the list, but only once the map is ready; before that the
            // dialog only hides the panel.
            case R.id.action_clear:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MaterialThemeDialog)
                        .setTitle(R.string.clear_places_alert_title)
                        .setMessage(R.string.clear_places_alert_desc)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                                if (mMap!=null) {
                                    mMap.clear();
                                    mFilters.clear();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null);

                dialog.show();
                break;
            // The updates items pass isFilters false, changing every filter's updates flag. The
            // alerts items pass true, changing the enabled flag.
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

            // The form is committed before the result is set, so edits to the open place count.
            // The result code is the number of enabled filters.
            case android.R.id.home:
                updateAlert(this,lat,lon);
                setResult(countActiveFilters());
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // In night mode the style JSON is read off the UI thread, and only setMapStyle runs back
        // on it.
        if ((getResources().getConfiguration().uiMode &
                android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
            mapType = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String data = FileManager.readRawTextFile(FiltersActivity.this, R.raw.black_map);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMap.setMapStyle(new MapStyleOptions(data));
                        }
                    });
                }
            });
            mapType.start();
        }
        getAlertsTask();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // While the panel is open a tap only collapses it. A new place is added only when the
        // panel is already collapsed.
        if (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            lat = latLng.latitude;
            lon = latLng.longitude;

            // With an empty form this is named my_place, 150 km, magnitude 3.0, with flags from
            // the checkboxes.
            mFilters.add(new Filter(getName(), lat, lon, getDistance(), getMagnitude(), updates.isChecked(), enabled.isChecked()));

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(getIconByStatus(enabled.isChecked()))
                    .title(getName())
                    .snippet(getString(R.string.position_snippet));

            Marker marker = mMap.addMarker(markerOptions);
            marker.showInfoWindow();
            mFilters.get(mFilters.size() - 1).addMarker(marker);

            // Distance is in km and the radius in metres, so 150 becomes 150000. Fill uses the
            // same color as the stroke.
            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(mFilters.get(mFilters.size() - 1).distance * 1000)
                    .strokeColor(getStrokeColor(this, enabled.isChecked()))
                    .fillColor(getStrokeColor(this, enabled.isChecked()))
                    .strokeWidth(5);

            Circle circle = mMap.addCircle(circleOptions);
            mFilters.get(mFilters.size() - 1).addCircle(circle);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // With the panel open, the form is committed to the previous place first.
        if (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
            updateAlert(this,lat,lon);
        // The form key moves to the tapped marker, and getAlert then fills the form from the
        // matching filter.
        lat = marker.getPosition().latitude;
        lon = marker.getPosition().longitude;
        getAlert(lat,lon);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Collapsing is the point where form edits are written back to the filter at lat/lon.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            toolbar.setTitle(R.string.places);
            updateAlert(this,lat,lon);
        } else
            toolbar.setTitle(R.string.params);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back with the panel open only collapses it. super is not called, so the activity stays.
        // Any other case sets the result and defers to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || slidingUpPanelLayout.getPanelState() ==
                SlidingUpPanelLayout.PanelState.COLLAPSED) {
            setResult(countActiveFilters());
            result = super.onKeyDown(keyCode, event);
        } else {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            result = false;
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop once the saved filters have loaded, not just on finish. The list is
        // written on a separate thread.
        if (filtersLoaded)
            saveAlertsTask();
    }

    @Override
    protected void onDestroy() {
        // Interrupting only affects the loader while it is blocked in join, where it then returns
        // without loading.
        if (getAlerts != null) getAlerts.interrupt();
        if (mapType != null) mapType.interrupt();
        super.onDestroy();
    }

    private int countActiveFilters() {
        int count = 0;
        for (int i = 0; i < mFilters.size(); i++) {
            if (mFilters.get(i).enabled)
                count++;
        }
        return count;
    }

    /**
     * Exact double comparison works because lat and lon are copied from the same values stored in
     * the filter. With duplicate coordinates the first match wins.
     */
    private int getAlertIndex(double lat, double lon){
        for (int i = 0; i < mFilters.size(); i++) {
            if (mFilters.get(i).latitude == lat && mFilters.get(i).longitude == lon)
                return i;
        }
        return -1;
    }

    /**
     * A blank name falls back to the my_place string.
     */
    private String getName(){
        String title = name.getText().toString();
        if (title.isEmpty())
            title = getString(R.string.my_place);
        return title;
    }

    /**
     * An empty field defaults to 150 km. Text that Double.parseDouble cannot read also gives the
     * default.
     */
    private double getDistance(){
        String dist = distance.getText().toString();
        if (dist.isEmpty())
            dist = "150";
        try {
            return Double.parseDouble(dist);
        } catch (NumberFormatException e) {
            return 150;
        }
    }

    /**
     * Same pattern as getDistance: empty or unparsable text gives 3.0.
     */
    private double getMagnitude(){
        String mag = magnitude.getText().toString();
        if (mag.isEmpty())
            mag = "3.0";
        try {
            return Double.parseDouble(mag);
        } catch (NumberFormatException e) {
            return 3.0;
        }
    }

    /**
     * Hue 120 is green for enabled filters; disabled ones use red.
     */
    private static BitmapDescriptor getIconByStatus(boolean status) {
        if (status) {
            return BitmapDescriptorFactory.defaultMarker(120);
        }
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    }

    private static int getStrokeColor(Context context, boolean status){
        if (status) {
            return ContextCompat.getColor(context, R.color.circleGreen);
        }
        return ContextCompat.getColor(context, R.color.circleRed);
    }

    /**
     * The old entry is replaced by a new Filter from the form and moved to the end. For example
     * [A,B,C] becomes [B,C,A] when A is updated. The existing marker and circle are reused and
     * restyled rather than redrawn.
     */
    private void updateAlert(Context context, double lat, double lon) {
        int i = getAlertIndex(lat, lon);
        if (i > -1) {
            Marker marker = mFilters.get(i).marker;
            Circle circle = mFilters.get(i).circle;

            mFilters.remove(i);
            mFilters.add(new Filter(getName(), lat, lon, getDistance(), getMagnitude(), updates.isChecked(), enabled.isChecked()));

            marker.setTitle(getName());
            marker.setIcon(getIconByStatus(enabled.isChecked()));
            marker.showInfoWindow();
            mFilters.get(mFilters.size() - 1).addMarker(marker);

            circle.setRadius(getDistance()*1000);
            circle.setStrokeColor(getStrokeColor(context, enabled.isChecked()));
            circle.setFillColor(getStrokeColor(context, enabled.isChecked()));
            mFilters.get(mFilters.size() - 1).addCircle(circle);
        }
    }

    /**
     * Copies the matching filter into the form, with the cursor at the end of the name. If nothing
     * matches, the form keeps its current values.
     */
    private void getAlert(double lat, double lon) {
        int i = getAlertIndex(lat,lon);
        if (i > -1) {
            name.setText(mFilters.get(i).name);
            name.setSelection(name.getText().length());
            distance.setText(String.valueOf(mFilters.get(i).distance));
            magnitude.setText(String.valueOf(mFilters.get(i).magnitude));
            updates.setChecked(mFilters.get(i).updates);
            enabled.setChecked(mFilters.get(i).enabled);
        }
    }

    /**
     * Commits the open form first so its edits survive. It then sets the chosen flag on every
     * filter, reloads the form to reflect it, and redraws.
     */
    private void setStatus(boolean active, boolean isFilters) {
        updateAlert(this, lat, lon);
        for (int i = 0; i < mFilters.size(); i++) {
            if (isFilters)
                mFilters.get(i).enabled = active;
            else
                mFilters.get(i).updates = active;
        }
        getAlert(lat, lon);
        setupMap(this);
    }

    /**
     * Clears the whole map and rebuilds every marker and circle, replacing each filter's
     * references. Does nothing until the map is ready.
     */
    private void setupMap(Context context) {
        if (mMap != null) {
            mMap.clear();

            for (int i = 0; i < mFilters.size(); i++) {
                LatLng latLng = new LatLng(mFilters.get(i).latitude, mFilters.get(i).longitude);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .draggable(false)
                        .icon(getIconByStatus(mFilters.get(i).enabled))
                        .title(mFilters.get(i).name)
                        .snippet(context.getString(R.string.position_snippet));
                Marker marker = mMap.addMarker(markerOptions);
                mFilters.get(i).addMarker(marker);

                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .radius(mFilters.get(i).distance * 1000)
                        .strokeColor(getStrokeColor(context, mFilters.get(i).enabled))
                        .fillColor(getStrokeColor(context, mFilters.get(i).enabled))
                        .strokeWidth(5);
                Circle circle = mMap.addCircle(circleOptions);
                mFilters.get(i).addCircle(circle);
            }
        }
    }

    private void getAlertsTask() {

        // Waits for an in-flight save so the read sees the latest written list. If interrupted
        // while waiting, it returns without loading, so the map listeners are never attached.
        getAlerts = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread pending = saveThread;
                if (pending != null) {
                    try {
                        pending.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                final ArrayList<Filter> loaded = DatabaseAdapter.getAlerts();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mMap is set here because this runs only after onMapReady.
                        mFilters = loaded;
                        filtersLoaded = true;
                        if (mFilters.size() == 0)
                            Toast.makeText(FiltersActivity.this, R.string.snack_map_tap, Toast.LENGTH_LONG).show();

                        setupMap(FiltersActivity.this);
                        mMap.setOnMapClickListener(FiltersActivity.this);
                        mMap.setOnInfoWindowClickListener(FiltersActivity.this);
                    }
                });
            }
        });
        getAlerts.start();
    }

    private void saveAlertsTask(){
        // A snapshot, so later UI edits cannot change the list while it is being written.
        final ArrayList<Filter> filters = new ArrayList<>(mFilters);
        final Thread previous = saveThread;
        // Each save joins the previous one first, so writes happen in call order.
        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and still saves, so an interrupted wait does
                        // not lose the write.
                        Thread.currentThread().interrupt();
                    }
                }
                DatabaseAdapter.createAlerts(filters);
            }
        });
        saveThread.start();
    }
}
