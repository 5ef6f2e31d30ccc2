/*
 * Shows the earthquakes in the shared EFPService.mEventList on a Google map. onCreateView hands
 * the MapView to getMapAsync, and onMapReady then stores the map, sets its padding, type and
 * listeners, builds the markers if events are already loaded and finally notifies the host through
 * OnMapReady. setupMapTask builds marker and circle options on a worker thread and attaches them
 * on the UI thread. Selecting an event runs setCamera, whose zoom animation calls back into
 * onFinish to open the info window and draw that event's circle. The position field carries the
 * selected index between these methods.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.EFPService;
import com.talvetor.xhafe.earthquakepro.controllers.FileManager;
import com.talvetor.xhafe.earthquakepro.controllers.Formatter;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.controllers.WindowManager;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.models.PlateCollection;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the CancelableCallback given to animateCamera in setCamera(double, double), so
 * onFinish runs once the zoom-in animation completes.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.CancelableCallback {

    //region Constants
    private static final int CAMERA_ANIM_DURATION = 2000;
    //endregion

    //region Local Variables
    private int position = 0;
    /**
     * Set in onAttach and used for colours, the permission check, intents and the Formatter.
     */
    private Context context;
    private GoogleMap mMap;
    private MapView mMapView;
    /**
     * Markers on the map in event-list order, so index i matches event i. It stays empty when
     * replace-markers is enabled, because no marker options are built then.
     */
    private List<Marker> markers;
    /**
     * One CircleOptions per event up to the results limit, in event-list order. onFinish draws a
     * single entry from it, or setupMapTask draws all of them when replace-markers is on.
     */
    private List<CircleOptions> circles;
    /**
     * The one circle drawn for the selected event; it is removed before another is added and on
     * any map click.
     */
    private Circle circle;
    /**
     * Pulse animator for the selected circle; it is null whenever no pulse is running, and
     * resetAnimation restores that state.
     */
    private ValueAnimator vAnimator;
    private SharedPreferenceManager sharedPreferenceManager;
    private Formatter formatter;
    private OnMapReady onMapReady;
    /**
     * Worker threads are kept in fields so onDestroyView can interrupt them.
     */
    private Thread setupMap, loadPlates, mapType;
    //endregion

    //region Constructor
    public MapFragment() {
        // Required empty public constructor
    }
    //endregion

    //region Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps these fields across configuration changes instead of
        // rebuilding them.
        setRetainInstance(true);
        markers = new ArrayList<>();
        circles = new ArrayList<>();
        // onAttach runs before onCreate, so context is already set when the Formatter is built
        // here.
        formatter = new Formatter(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        // The host activity must implement OnMapReady; any other host fails this cast on attach.
        onMapReady = (OnMapReady) context;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = v.findViewById(R.id.mapView);
        // The MapView needs the lifecycle calls forwarded to it. onResume is called straight away
        // so the map starts rendering, and getMapAsync later delivers onMapReady on the main
        // thread.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        MapsInitializer.initialize(context);
        mMapView.getMapAsync(this);
        return v;
    }
    //endregion

    //region Override Methods
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the workers, the pulse, the MapView and the drawn shapes together when the view
        // goes away.
        if (setupMap != null) setupMap.interrupt();
        if (loadPlates != null) loadPlates.interrupt();
        if (mapType != null) mapType.interrupt();
        resetAnimation();
        if (mMapView != null) mMapView.onDestroy();
        if (mMap != null) mMap.clear();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Shifts the map's usable area down by 90dp, so camera targets and map controls are
            // laid out below that band.
            int paddingPix = (int) WindowManager.convertDpToPixel(90, activity);
            mMap.setPadding(0, paddingPix, 0, 0);
        }

        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Markers are built here only if events are already loaded; otherwise the map stays empty
        // until setupMapTask is called again.
        if (EFPService.mEventList != null && EFPService.mEventList.size() > 0)
            setupMapTask();

        // The my-location layer is enabled only when fine location is already granted; no
        // permission is requested here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }


        setMapTypeTask();

        mMap.setOnMarkerClickListener(marker -> {
            // Markers carry no index, so the event is found again by its coordinates; -1 means
            // there is no match. Returning true consumes the click, which skips the map's default
            // centring and info window and leaves setCamera to handle the event.
            int index = MainActivity.getIndexFromLatLon(marker.getPosition().latitude, marker.getPosition().longitude);
            if (index != -1)
                setCamera(index);
            return true;
        });

        mMap.setOnInfoWindowClickListener(marker -> {
            int index = MainActivity.getIndexFromLatLon(marker.getPosition().latitude, marker.getPosition().longitude);
            if (index == -1)
                return;

            Intent intent = new Intent(context, DetailActivity.class);
            Bundle args = new Bundle();
            // Passes the whole Earthquake as a Serializable extra under this fixed key.
            args.putSerializable("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", EFPService.mEventList.get(index));
            intent.putExtras(args);
            startActivity(intent);
        });

        mMap.setOnMapClickListener(latLng -> {
            // Clicking empty map zooms out to the clicked point when auto-zoom is on, and always
            // drops the selected circle and its pulse.
            if (sharedPreferenceManager.isAutoZoomEnabled()) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), sharedPreferenceManager.getZoomOutLevel()), CAMERA_ANIM_DURATION, null);
            }
            if (circle != null) {
                circle.remove();
            }
            resetAnimation();
        });

        if (onMapReady != null) {
            onMapReady.onMapLoaded();
        }
    }

    @Override
    public void onFinish() {
        // The bounds checks matter because markers may be empty when replace-markers is on, or may
        // be shorter than position.
        if (markers != null && markers.size() > position && markers.get(position) != null)
            markers.get(position).showInfoWindow();

        if (circle != null) {
            circle.remove();
        }

        // Draws only the selected event's circle, built from the options prepared in setupMapTask.
        if (circles != null && mMap != null && circles.size() > position)
            circle = mMap.addCircle(circles.get(position));

        // The pulse needs both the circle setting and the animation setting; otherwise the circle
        // stays at its full radius.
        if (sharedPreferenceManager.isMapCircleEnabled() &&
                sharedPreferenceManager.isCircleAnimationEnabled()) {
            resetAnimation();
            vAnimator = new ValueAnimator();
            // After a 2-second delay the animator runs from 0 to 100 and restarts endlessly until
            // resetAnimation ends it.
            vAnimator.setStartDelay(2000);
            vAnimator.setRepeatCount(ValueAnimator.INFINITE);
            vAnimator.setRepeatMode(ValueAnimator.RESTART);
            vAnimator.setIntValues(0, 100);
            vAnimator.setEvaluator(new IntEvaluator());
            vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            vAnimator.addUpdateListener(valueAnimator -> {
                // The fraction runs from 0 to 1 and scales the radius of magnitude × 10000 metres.
                // For example, magnitude 4.5 at fraction 0.5 gives 22500 m.
                float animatedFraction = valueAnimator.getAnimatedFraction();
                if (EFPService.mEventList != null && EFPService.mEventList.size() > position && circle != null) {
                    vAnimator.setDuration(35000);
                    // Grow the circle from zero up to the magnitude-based radius
                    circle.setRadius(animatedFraction * (EFPService.mEventList.get(position).getMag() * 10000));
                }
            });
            vAnimator.start();
        }

    }

    /**
     * If the zoom is interrupted, neither the info window nor the circle is shown.
     */
    @Override
    public void onCancel() {
        // do nothing
    }
    //endregion

    //region Map Methods
    void setCamera(int index) {
        // The index is stored before the camera moves so that onFinish and the pulse work on this
        // event; it must be valid in mEventList.
        position = index;
        setCamera(EFPService.mEventList.get(index).getLat(), EFPService.mEventList.get(index).getLon());
    }

    void setCamera(double lat, double lon) {
        if (mMap == null || markers == null) return;
        // With auto-zoom on, the camera animates to the zoom-in level and onFinish follows. With
        // it off, only the info window opens, and no circle is drawn.
        if (sharedPreferenceManager.isAutoZoomEnabled())
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), sharedPreferenceManager.getZoomInLevel()), CAMERA_ANIM_DURATION, this);
        else if (markers.size() > position && markers.get(position) != null)
            markers.get(position).showInfoWindow();
    }

    void centerMapCamera() {
        // Frames the first event in the list at the zoom-out level, and only when auto-center is
        // enabled.
        if (sharedPreferenceManager.isAutoCenterEnabled()) {
            if (EFPService.mEventList.size() > 0) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(EFPService.mEventList.get(0).getLat(),
                                EFPService.mEventList.get(0).getLon()), sharedPreferenceManager.getZoomOutLevel()),
                        CAMERA_ANIM_DURATION,
                        null);
            }
        }
    }

    private void setMapTypeTask() {
        if (mMap != null) {
            // Hybrid takes priority over night mode. Night mode leaves the map type as it is and
            // applies a JSON style read from a raw resource; the file is read on a worker thread,
            // and the style is applied on the UI thread.
            if (sharedPreferenceManager.isHybridMapEnabled()) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (sharedPreferenceManager.isNightModeEnabled()) {
                mapType = new Thread(() -> {
                    Activity activity = getActivity();
                    if (activity != null) {
                        String content = FileManager.readRawTextFile(activity, R.raw.black_map);
                        activity.runOnUiThread(() -> mMap.setMapStyle(new MapStyleOptions(content)));
                    }
                });
                mapType.start();
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    void setupMapTask() {
        if (EFPService.mEventList == null || mMap == null)
            return;

        // Options are built off the UI thread. Only the map calls are posted back, because the
        // GoogleMap object must be used on the main thread.
        setupMap = new Thread(() -> {
            ArrayList<MarkerOptions> markerOptions = new ArrayList<>();
            ArrayList<CircleOptions> circleOptions = new ArrayList<>();

            int size = EFPService.mEventList.size();
            int limit = sharedPreferenceManager.getResultsLimit();

            // The results limit caps how many events are drawn. For example, 800 events with a
            // limit of 500 cover indices 0 to 499.
            for (int i = 0; i < size && i < limit; i++) {

                Earthquake item = EFPService.mEventList.get(i);

                // The radius is magnitude × 10000 metres, so magnitude 6.2 gives 62000 m. The same
                // value is the pulse's end radius in onFinish.
                circleOptions.add(new CircleOptions()
                        .center(new LatLng(item.getLat(), item.getLon()))
                        .radius(item.getMag() * 10000)
                        .strokeWidth(6)
                        .strokeColor(ContextCompat.getColor(context, R.color.circleRed))
                        .fillColor(ContextCompat.getColor(context, R.color.circleRed)));

                // With replace-markers on, only the circle is kept, so the circles are drawn in
                // place of marker icons.
                if (sharedPreferenceManager.isReplaceMarkersEnabled()) {
                    continue;
                }

                String ipo;
                if (sharedPreferenceManager.isUnitKm()) {
                    ipo = item.getIpoKM(formatter);
                } else {
                    ipo = item.getIpoMI(formatter);
                }

                String date = item.getListTime(sharedPreferenceManager.getListTimeFormat());

                String magnitude = item.getMagnitude(null);

                // The snippet joins the magnitude, the km- or mile-formatted ipo text and the
                // list-formatted time, separated by " - ".
                String snippet = String.format("%s - %s - %s", magnitude, ipo, date);

                MarkerOptions mOptions = new MarkerOptions().position(new LatLng(item.getLat(), item.getLon()))
                        .title(item.getPlace())
                        .icon(item.getMarkerIcon())
                        .snippet(snippet);
                markerOptions.add(mOptions);
            }

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (mMap != null && markers != null && circles != null) {
                        // Stops the pulse and clears the map and both lists before refilling them,
                        // so the lists restart at index 0 in step with the events. Clearing the
                        // map also removes plate lines, which is why plates are loaded again
                        // below.
                        resetAnimation();

                        mMap.clear();
                        markers.clear();
                        circles.clear();
                        circles.addAll(circleOptions);

                        for (MarkerOptions item : markerOptions) {
                            markers.add(mMap.addMarker(item));
                        }

                        if (sharedPreferenceManager.isReplaceMarkersEnabled()) {
                            for (CircleOptions item : circles) {
                                mMap.addCircle(item);
                            }
                        }

                        if (sharedPreferenceManager.isShowPlatesEnabled()) {
                            loadPlatesTask();
                        }
                    }
                });
            }
        });

        setupMap.start();
    }

    private void resetAnimation() {
        if (vAnimator != null) {
            vAnimator.end();
            vAnimator.cancel();
            vAnimator.removeAllUpdateListeners();
            vAnimator = null;
        }
    }

    private void loadPlatesTask() {
        // The plate file is parsed with Gson into a PlateCollection. Each feature becomes one
        // polyline in the plates colour, 7 px wide.
        loadPlates = new Thread(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                int color = ContextCompat.getColor(activity, R.color.plates);
                String content = FileManager.readRawTextFile(activity, R.raw.plates);

                Gson gson = new Gson();
                PlateCollection plateCollection = gson.fromJson(content, PlateCollection.class);

                if (plateCollection != null) {

                    ArrayList<PolylineOptions> plates = new ArrayList<>();

                    // Every feature and every coordinate of each feature is drawn.
                    int len = plateCollection.features.size();
                    for (int i = 0; i < len; i++) {

                        ArrayList<LatLng> coord = new ArrayList<>();

                        int len2 = plateCollection.features.get(i).geometry.coordinates.size();
                        for (int j = 0; j < len2; j++) {
                            // The coordinate pairs are stored longitude first, so element 1
                            // becomes the latitude and element 0 the longitude.
                            coord.add(new LatLng(plateCollection.features.get(i).geometry.coordinates.get(j).get(1),
                                    plateCollection.features.get(i).geometry.coordinates.get(j).get(0)));
                        }

                        plates.add(new PolylineOptions().addAll(coord).width(7).visible(true).color(color));

                    }

                    // Polylines are added on the UI thread because the map may only be changed
                    // there.
                    activity.runOnUiThread(() -> {
                        for (int i = 0; i < plates.size(); i++) {
                            mMap.addPolyline(plates.get(i));
                        }
                    });
                }
            }
        });

        loadPlates.start();
    }
    //endregion

    //region Interface
    public interface OnMapReady {
        /**
         * Called once at the end of onMapReady, after the map is configured and its listeners are
         * set.
         */
        void onMapLoaded();
    }
    //endregion
}
