/*
 * Lets the user place, edit, switch on or off and delete notification locations on a Google map.
 * Each location is drawn as a marker plus a circle whose radius is its distance in kilometres. The
 * in-memory list notificationLocations drives drawing, counting and saving.
 * NotificationLocationActivityDbTask fills it once the map is ready, the bottom-sheet form edits
 * it, and NotificationLocationActivityPersistTask saves it on each onStop. The selected location
 * is known only by the latitude and longitude fields, which are set when its info window is
 * tapped; hiding the sheet writes the form back into that entry, and the result code on leaving is
 * the count of enabled locations.
 */
package com.lanbelix.notifications;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.lanbelix.MapStyleOptionsTask;
import com.lanbelix.MapStyleOptionsTaskObserver;
import com.lanbelix.R;
import com.lanbelix.common.core.DefaultLocalisableActivityCallback;
import com.lanbelix.common.core.LocalisableActivity;
import com.lanbelix.common.core.NotificationLocationModel;
import com.lanbelix.common.core.ResourceManager;
import com.lanbelix.common.core.SharedPreferences;
import com.lanbelix.common.core.WindowManager;

import java.util.ArrayList;

/**
 * Implements the map, marker, info-window and camera-animation callbacks itself, plus both task
 * observer interfaces, so asynchronous results come back into this instance.
 */
public class NotificationLocationActivity extends LocalisableActivity implements
        OnMapReadyCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.CancelableCallback, View.OnClickListener, MapStyleOptionsTaskObserver,
        NotificationLocationActivityDbTaskObserver
{
    /**
     * Final, so the getter and the persist task see one list object, and onDbTaskCompleted
     * replaces its contents instead of the reference. Each entry holds the marker and circle
     * currently drawn for it.
     */
    protected final ArrayList<NotificationLocationModel> notificationLocations;
    /**
     * Kept so that a style load still in progress can be interrupted before a new one starts, and
     * again on destroy.
     */
    protected MapStyleOptionsTask mapStyleOptionsTask;
    protected GoogleMap googleMap;
    protected BottomSheetBehavior<View> detailBottomSheetBehavior;
    /**
     * Coordinates of the location last opened from its info window. Together they are the lookup
     * key for update and removal, matched by exact equality.
     */
    protected double latitude;
    protected double longitude;
    /**
     * Status shown in the form. Opening a location sets it from that location, and the next
     * location added by long-press also takes it.
     */
    protected boolean isActive;
    protected TextInputEditText nameTextView;
    protected MaterialTextView statusTextView;
    /**
     * Progress is whole kilometres; times 1000 it becomes the circle radius in metres.
     */
    protected AppCompatSeekBar distanceProgressBarView;
    /**
     * Progress is ten times the magnitude, so 45 means 4.5.
     */
    protected AppCompatSeekBar magnitudeProgressBarView;
    protected MaterialTextView distanceTextView;
    protected MaterialTextView magnitudeTextView;
    /**
     * Held only so that onDestroy can interrupt a load that has not finished.
     */
    protected NotificationLocationActivityDbTask notificationLocationActivityDbTask;

    public NotificationLocationActivity()
    {
        this.notificationLocations = new ArrayList<>(10);
        this.latitude=0;
        this.longitude=0;
        // New locations start enabled until the status is toggled or an existing location is
        // opened.
        this.isActive=true;
    }
    public ArrayList<NotificationLocationModel> getNotificationLocations()
    {
        return notificationLocations;
    }
    @Override
    protected void onNightModeEnabled()
    {
        super.onNightModeEnabled();
        setTheme(R.style.ThemeMapDark);
    }
    @NonNull
    @Override
    protected DefaultLocalisableActivityCallback onCreateLocationProviderCallback() {
        return new DefaultLocalisableActivityCallback();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The map arrives later through onMapReady; googleMap stays null until then.
        setContentView(R.layout.activity_notification_location);
        ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(this);
    }
    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState)
    {
        super.onInitialiseView(savedInstanceState);

        //initialise bottom sheet
        WindowManager.setMargins(findViewById(R.id.controlsLayout), 0, WindowManager.getStatusBarHeight(this), 0, 0);
        detailBottomSheetBehavior=BottomSheetBehavior.from(findViewById(R.id.scrollView));
        this.detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // From here on, each change to the hidden state writes the form back into the selected
        // location.
        this.detailBottomSheetBehavior.addBottomSheetCallback(new NotificationLocationActivityBottomSheetCallback(this));

        //initialise user interface
        nameTextView=findViewById(R.id.nameTextView);
        distanceProgressBarView=findViewById(R.id.distanceTextView);
        // The flag tells the shared listener which label to refresh: true for distance, false for
        // magnitude.
        distanceProgressBarView.setOnSeekBarChangeListener(new NotificationLocationActivityOnSeekBarChangeCallback(this, true));
        magnitudeProgressBarView=findViewById(R.id.magnitudeTextView);
        magnitudeProgressBarView.setOnSeekBarChangeListener(new NotificationLocationActivityOnSeekBarChangeCallback(this, false));
        // Tapping this toggles isActive; its label and icon are set when a location is opened in
        // onShowNotificationLocationInfo.
        statusTextView =findViewById(R.id.statusButton);
        statusTextView.setOnClickListener(this);
        distanceTextView=findViewById(R.id.distanceText);
        magnitudeTextView=findViewById(R.id.magnitudeText);

        //bind click listeners
        ((MaterialTextView)findViewById(R.id.deleteButton)).setOnClickListener(this);
        ((FloatingActionButton) findViewById(R.id.exitFab)).setOnClickListener(this);
        ((FloatingActionButton) findViewById(R.id.resetFab)).setOnClickListener(this);
        ((FloatingActionButton) findViewById(R.id.locationFab)).setOnClickListener(this);
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // Saves on every stop, so the list is written whether or not the exit button was used.
        onPersistNotificationLocations();
    }
    @Override
    public void onClick(@NonNull View view)
    {
        // Dispatch by view id; clicks from ids not listed here are ignored.
        final int id=view.getId();
        if(id==R.id.exitFab)
            onBackButtonClicked();
        else if(id==R.id.statusButton)
            onStatusButtonClicked();
        else if(id==R.id.resetFab)
            onResetButtonClicked();
        else if(id==R.id.locationFab)
            onLocationButtonClicked();
        else if(id==R.id.deleteButton)
            onRemoveButtonClicked();
    }
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(@NonNull GoogleMap googleMapITem)
    {
        this.googleMap=googleMapITem;
        // A top padding of 180 dp, converted to pixels for this display, shifts the map's controls
        // and centre point down.
        final int padding=(int)WindowManager.convertDpToPixel(180, this);
        UiSettings uiSettings=this.googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        // The built-in my-location button is off; locationFab moves the camera to the device
        // position instead.
        uiSettings.setMyLocationButtonEnabled(false);
        this.googleMap.setPadding(0, padding, 0, 0);
        this.googleMap.setOnMapLongClickListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnInfoWindowClickListener(this);
        onActivateMapStyle();
        // Loading starts only here because onDbTaskCompleted draws onto googleMap and needs it
        // set.
        onRetrieveNotificationLocations();
        // The my-location layer is enabled only when fine location is granted; this check is why
        // the lint warning above is suppressed.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED)
        {
            this.googleMap.setMyLocationEnabled(true);
        }
    }
    @Override
    public void onMapLongClick(@NonNull LatLng latLng)
    {
        // A long-press while the sheet is showing only closes it, which commits the form, and adds
        // nothing.
        if(this.detailBottomSheetBehavior.getState()!=BottomSheetBehavior.STATE_HIDDEN)
        {
            this.detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return;
        }
        // The new location takes the current form values, so it inherits the name, distance,
        // magnitude and status last shown. Example: distance progress 25 and magnitude progress 45
        // give 25 km and 4.5.
        final NotificationLocationModel location=new NotificationLocationModel(getTextViewName(), latLng.latitude, latLng.longitude,
                getDistanceProgressBar(), getMagnitudeProgressBar(), this.isActive);
        final MarkerOptions markerOptions=new MarkerOptions().position(latLng).icon(getIconByStatus(this.isActive))
                .title(getTextViewName()).snippet(getString(R.string.tap_to_set_filter));
        Marker marker=this.googleMap.addMarker(markerOptions);
        // The info window is shown at once so the user can tap it to open the form.
        marker.showInfoWindow();
        location.addMarker(marker);
        // Radius is kilometres times 1000, so 25 km draws a 25000 m circle. Stroke and fill share
        // one colour chosen by status.
        final CircleOptions circleOptions=new CircleOptions().center(latLng).radius(location.getDistance() * 1000)
                .strokeColor(getStrokeColor(this, isActive)).fillColor(getStrokeColor(this, isActive)).strokeWidth(5);
        location.addCircle(this.googleMap.addCircle(circleOptions));
        this.notificationLocations.add(location);
    }
    @Override
    public boolean onMarkerClick(@NonNull Marker marker)
    {
        // Returning true consumes the click, so the map skips its default behaviour. The info
        // window is shown here directly and the sheet is collapsed.
        marker.showInfoWindow();
        if(this.detailBottomSheetBehavior.getState()!=BottomSheetBehavior.STATE_COLLAPSED)
            this.detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return true;
    }

    @Override
    public void onInfoWindowClick(@NonNull Marker marker)
    {
        // The marker position becomes the key later used to find, update or remove this location.
        this.latitude=marker.getPosition().latitude ;
        this.longitude=marker.getPosition().longitude ;
        onShowNotificationLocationInfo(this.latitude, this.longitude);
        this.detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    /**
     * Runs for every key, not only Back, so the result count is set before the default handling
     * may finish the activity.
     */
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
    {
        setResult(onCountNotificationLocations());
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy()
    {
        // Only the load and style tasks are tracked here; the persist task is not held in a field.
        if(this.notificationLocationActivityDbTask!=null) this.notificationLocationActivityDbTask.interrupt();
        if(this.mapStyleOptionsTask!=null) this.mapStyleOptionsTask.interrupt();
        super.onDestroy();
    }
    @Override
    public void onFinish()
    {
        final Location location= LocalisableActivity.getLocation();
        if(location==null) return;
        this.onMapLongClick(new LatLng(location.getLatitude(), location.getLongitude()));
    }
    /**
     * An interrupted animation adds no location.
     */
    @Override
    public void onCancel() {
        //do nothing
    }
    @Override
    public void onMapStyleOptionsTaskStarted() {
        //do nothing
    }
    @Override
    public void onMapStyleOptionsTaskCompleted(@NonNull MapStyleOptions mapStyleOptions) {
        // The style task is started only from onActivateMapStyle, which runs after googleMap is
        // set in onMapReady.
        this.googleMap.setMapStyle(mapStyleOptions);
    }
    @Override
    public void onDbTaskStarted() {
        //do nothing
    }
    @Override
    public void onDbTaskCompleted(@NonNull ArrayList<NotificationLocationModel> notificationLocationModels)
    {
        // Contents are replaced in place because the field is final and is read by the persist
        // task.
        this.notificationLocations.clear();
        this.notificationLocations.addAll(notificationLocationModels);
        if(notificationLocationModels.size()==0)
            Toast.makeText(this, R.string.touch_the_map_to_start, Toast.LENGTH_LONG).show();
        // The redraw clears the map and creates fresh markers and circles for the loaded entries.
        onShowMapFeatures();
    }
    public MaterialTextView getMagnitudeTextView() {
        return magnitudeTextView;
    }
    public MaterialTextView getDistanceTextView() {
        return distanceTextView;
    }
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }

    protected void onActivateMapStyle()
    {
        final SharedPreferences preferences=getSharedPreferences();
        // The hybrid setting gives hybrid and the default gives terrain; only night mode loads a
        // style asynchronously.
        if(preferences.isHybridMapEnabled())
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        else if(preferences.isNightModeEnabled())
        {
            if(this.mapStyleOptionsTask!=null) this.mapStyleOptionsTask.interrupt();
            this.mapStyleOptionsTask=new MapStyleOptionsTask(this);
            this.mapStyleOptionsTask.start();
        }
        else
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }
    protected void onBackButtonClicked()
    {
        // Commits any pending form edits to the selected location before counting, since the sheet
        // may still be open.
        onUpdateNotificationLocation(this, this.latitude, this.longitude);
        // The result code is the number of enabled locations, not a standard OK or cancelled code.
        setResult(onCountNotificationLocations());
        this.finish();
    }
    protected void onStatusButtonClicked()
    {
        // Only flips the form state. Hiding the sheet below triggers the callback that writes the
        // new status into the selected location and recolours its marker and circle.
        this.isActive=!this.isActive;
        nameTextView.setEnabled(isActive);
        distanceProgressBarView.setEnabled(isActive);
        magnitudeProgressBarView.setEnabled(isActive);
        if(!this.isActive)
        {
            statusTextView.setText(R.string.turn_on);
        }
        else
        {
            statusTextView.setText(R.string.turn_off);
        }
        this.detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
    protected void onResetButtonClicked()
    {
        // Asks for confirmation first. On OK the sheet hides and both the map and the list are
        // emptied, and the emptied list is saved at the next onStop.
        new AlertDialog.Builder(this).setTitle(R.string.reset).setMessage(R.string.delete_current_places)
                .setCancelable(true).setPositiveButton(android.R.string.ok,(dialogInterface, i) -> {
                    detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    if (googleMap == null) return;
                    googleMap.clear();
                    notificationLocations.clear();
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
    protected void onLocationButtonClicked()
    {
        final Location location= LocalisableActivity.getLocation();
        // Without a known position or a ready map, a snackbar asks for location services and
        // nothing moves.
        if(location==null || this.googleMap==null) {
            showSnackBar(R.string.enable_location_services_to_use_feature);
            return;
        }
        // Animates for 500 ms to the saved zoom level with this activity as the callback, so
        // onFinish adds a location there when the animation ends.
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
                getSharedPreferences().getZoomInLevel()), 500, this);
    }
    protected void onRemoveButtonClicked()
    {
        // Looks up the stored selection; if nothing matches, only the sheet is hidden.
        final int index=getNotificationLocationIndex(latitude, longitude);
        if(index>-1)
        {
            final NotificationLocationModel location=this.notificationLocations.get(index);
            location.getMarker().remove();
            location.getCircle().remove();
            // The marker and circle leave the map before the entry leaves the list. Because
            // removal comes before the hide, the update run by the sheet callback finds no entry
            // at these coordinates.
            this.notificationLocations.remove(index);
        }
        this.detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
    protected int onCountNotificationLocations()
    {
        // Disabled locations are skipped, so three entries with one switched off give 2.
        int count=0;
        for(int i=0;i<this.notificationLocations.size();i++)
        {
            final NotificationLocationModel location=this.notificationLocations.get(i);
            if(location.isEnabled())
                count++;
        }
        return count;
    }
    /**
     * Returns the first entry whose coordinates equal the arguments exactly, or -1. If two entries
     * share coordinates, later ones are never reached.
     */
    protected int getNotificationLocationIndex(double latitude, double longitude)
    {
        for(int i = 0; i< notificationLocations.size(); i++)
        {
            NotificationLocationModel location = notificationLocations.get(i);
            if (location.getLatitude() == latitude && location.getLongitude() == longitude) return i;
        }
        return -1;
    }
    @NonNull
    protected String getTextViewName()
    {
        final String name=nameTextView.getText().toString();
        // An empty field falls back to the localised default place name.
        return (name.isEmpty()) ? getString(R.string.my_place) :  name;
    }
    protected double getDistanceProgressBar()
    {
        return distanceProgressBarView.getProgress();
    }
    protected double getMagnitudeProgressBar()
    {
        // Progress 45 becomes magnitude 4.5.
        return (double)magnitudeProgressBarView.getProgress()/10.0;
    }
    @NonNull
    protected static BitmapDescriptor getIconByStatus(boolean status)
    {
        // Green marker for enabled, red for disabled.
        return (status) ? BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN) :
                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    }
    protected static int getStrokeColor(@NonNull Context context, boolean status)
    {
        // Callers use this colour for both stroke and fill.
        return (status) ? ContextCompat.getColor(context, R.color.circleGreen) :
                ContextCompat.getColor(context, R.color.circleRed);
    }
    protected void onUpdateNotificationLocation(@NonNull Context context, double latitude, double longitude)
    {
        // Replaces the matched entry with a new model built from the form, reusing its marker and
        // circle instead of drawing new ones.
        final int index= getNotificationLocationIndex(latitude, longitude);
        if(index>-1)
        {
            final NotificationLocationModel location=this.notificationLocations.get(index);
            final Marker marker=location.getMarker();
            final Circle circle=location.getCircle();
            // Removing and then appending moves the entry to the end: updating index 0 of [A, B,
            // C] leaves [B, C, A'].
            this.notificationLocations.remove(index);
            final NotificationLocationModel notificationLocation=new NotificationLocationModel(getTextViewName(), latitude, longitude,
                    getDistanceProgressBar(), getMagnitudeProgressBar(), isActive);
            marker.setTitle(getTextViewName());
            marker.setIcon(getIconByStatus(isActive));
            marker.showInfoWindow();
            notificationLocation.addMarker(marker);
            // The radius follows the distance bar: progress 10 gives 10000 m.
            circle.setRadius(getDistanceProgressBar() * 1000);
            circle.setStrokeColor(getStrokeColor(context, isActive));
            circle.setFillColor(getStrokeColor(context, isActive));
            notificationLocation.addCircle(circle);
            this.notificationLocations.add(notificationLocation);
        }
    }
    protected void onShowNotificationLocationInfo(double latitude, double longitude)
    {
        final int index= getNotificationLocationIndex(latitude, longitude);
        // If nothing matches, the form keeps its previous values.
        if(index>-1)
        {
            final NotificationLocationModel location=this.notificationLocations.get(index);
            // Opening a location also sets isActive, which later long-presses inherit.
            isActive =location.isEnabled();
            nameTextView.setText(location.getName());
            nameTextView.setSelection(location.getName().length());
            nameTextView.setEnabled(isActive);
            // Distance is truncated to whole kilometres for the bar and the label, so 12.7 would
            // show as 12 km.
            distanceProgressBarView.setProgress((int) location.getDistance());
            distanceProgressBarView.setEnabled(isActive);
            distanceTextView.setText(String.format("%s km", (int) location.getDistance()));
            // Magnitude is scaled by 10 to match the bar, so 4.5 sets progress 45 and the label
            // 4.5+.
            magnitudeProgressBarView.setProgress((int) (location.getMagnitude() * 10));
            magnitudeProgressBarView.setEnabled(isActive);
            magnitudeTextView.setText(String.format("%s+", location.getMagnitude()));
            if(!isActive)
            {
                // A disabled location shows the location-on icon and turn-on text, offering the
                // action rather than showing the current state.
                final Drawable offIcon= ResourceManager.getAttributeDrawable(this, R.attr.icLocationOn);
                statusTextView.setCompoundDrawablesWithIntrinsicBounds(null,offIcon, null, null);
                statusTextView.setText(R.string.turn_on);
            }
            else
            {
                final Drawable onIcon= ResourceManager.getAttributeDrawable(this, R.attr.icLocationOff);
                statusTextView.setCompoundDrawablesWithIntrinsicBounds(null,onIcon, null, null);
                statusTextView.setText(R.string.turn_off);
            }
        }
    }
    protected void onShowMapFeatures()
    {
        // Without a map nothing is drawn, and the entries get no marker or circle until this runs
        // with one.
        if(this.googleMap==null) return;
        // Clearing first removes earlier markers and circles, so a reload does not draw them
        // twice.
        this.googleMap.clear();
        for(int i = 0; i< this.notificationLocations.size(); i++)
        {
            final NotificationLocationModel location = this.notificationLocations.get(i);
            final LatLng latLng=new LatLng(location.getLatitude(), location.getLongitude());
            // Markers drawn from stored data are not draggable, like the ones added by a long-press.
            final MarkerOptions markerOptions=new MarkerOptions().position(latLng).draggable(false)
                    .icon(getIconByStatus(location.isEnabled())).title(location.getName())
                    .snippet(getString(R.string.tap_to_set_filter));
            // Each model is given the newly created marker and circle, which later updates and
            // removals act on.
            location.addMarker(this.googleMap.addMarker(markerOptions));
            final CircleOptions circleOptions=new CircleOptions().center(latLng).radius(location.getDistance() * 1000)
                    .strokeColor(getStrokeColor(this, location.isEnabled()))
                    .fillColor(getStrokeColor(this, location.isEnabled())).strokeWidth(5);
            location.addCircle(this.googleMap.addCircle(circleOptions));
        }
    }
    protected void onRetrieveNotificationLocations()
    {
        // A new task is made each time; the reference is kept only so onDestroy can interrupt it.
        this.notificationLocationActivityDbTask=new NotificationLocationActivityDbTask(this);
        this.notificationLocationActivityDbTask.start();
    }
    protected void onPersistNotificationLocations()
    {
        // The task is not stored, so nothing in the activity interrupts a save once it has
        // started.
        final NotificationLocationActivityPersistTask task=new NotificationLocationActivityPersistTask(this);
        task.start();
    }
}
