/*
 * Draws earthquakes from the stream service's shared list on a Google map, with one marker and one
 * circle option per event up to the results limit. The map arrives asynchronously in onMapReady,
 * which starts the marker build, applies the map type or style, installs click listeners and then
 * tells the host through OnMapReady. Markers and circles are computed on a background thread and
 * applied on the UI thread, and the tectonic plates are loaded on a further thread after each
 * rebuild. Camera moves made through setCamera animate with this fragment as the callback, so
 * onFinish shows the selected marker's info window and draws, and can pulse, its circle. The
 * fields position, markers and circles link these paths, and all three index the same events in
 * mValues order.
 */
package com.talvetor.xhafe.earthquakepro.impl.map;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.almeto.common.impl.FileManager;
import com.almeto.common.impl.Formatter;
import com.almeto.common.impl.JsonParser;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.WindowManager;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.PlateCollection;
import com.almeto.common.impl.services.EarthquakeStreamService;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.earthquake.EarthquakeActivity;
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

import java.util.ArrayList;
import java.util.List;

public class MapEarthquakeFragment extends Fragment implements OnMapReadyCallback, GoogleMap.CancelableCallback {

    /**
     * In milliseconds; used both for camera animations and as the start delay of the circle pulse.
     */
    private static final int CAMERA_ANIM_DURATION = 2000;

    /**
     * Kept so that onDestroyView can interrupt the background work. Each field holds only the most
     * recently started thread of its kind.
     */
    private Thread setupMap, loadPlates, mapType;
    /**
     * Filled in mValues order, so index i is event i, but only when markers are not replaced by
     * circles; otherwise it stays empty.
     */
    private List<Marker> markers;
    /**
     * Circle options for the first resultsLimit events in mValues order; onFinish adds only the
     * one at position.
     */
    private List<CircleOptions> circles;
    /**
     * The circle currently drawn for the selected event; it is removed before another one is
     * added.
     */
    private Circle circle;
    /**
     * Index of the selected event in mValues. It is set by setCamera(int) and read by onFinish and
     * by setCamera(double, double).
     */
    private int position = 0;
    private GoogleMap mMap;
    private MapView mMapView;
    private Context context;
    private SharedPreferenceManager sharedPreferenceManager;
    private Formatter formatter;
    private ValueAnimator vAnimator;
    /**
     * The list reference is obtained once, when the fragment is constructed, and every rebuild
     * reads from it.
     */
    private final ArrayList<Earthquake> mValues = EarthquakeStreamService.getEarthquakes();
    private OnMapReady onMapReady;

    /**
     * Implemented by the host; onAttach casts the context to it, so a host that does not implement
     * it causes a ClassCastException.
     */
    public interface OnMapReady {
        void onMapLoaded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        markers = new ArrayList<>();
        circles = new ArrayList<>();
        // Uses the context stored in onAttach, which runs before onCreate.
        formatter = new Formatter(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        onMapReady = (OnMapReady) context;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = view.findViewById(R.id.mapView);
        // The MapView does not follow the fragment lifecycle on its own, so onCreate and onResume
        // are forwarded here. getMapAsync later calls onMapReady.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        MapsInitializer.initialize(context);
        mMapView.getMapAsync(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (setupMap != null) {
            setupMap.interrupt();
        }

        if (loadPlates != null) {
            loadPlates.interrupt();
        }

        if (mapType != null) {
            mapType.interrupt();
        }

        if (mMapView != null) {
            mMapView.onDestroy();
        }

        if (mMap != null) {
            mMap.clear();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Activity activity = getActivity();
        if (activity != null) {
            // Pads the top of the map by 90dp, which moves the camera centre and the map's own UI
            // below that band.
            int pxV = (int) WindowManager.convertDpToPixel(90, activity);
            mMap.setPadding(0, pxV, 0, 0);
        }
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Rebuilding can start only now that mMap is set; earlier calls from the host return
        // without drawing anything.
        setupMapTask();
        // Show the my-location layer only when the location permission is granted
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        setMapTypeTask();

        googleMap.setOnMarkerClickListener(marker -> {
            // Finds the event index by the marker's coordinates; -1 means no match. Returning true
            // suppresses the default marker behaviour, so the camera move and info window come
            // from setCamera and onFinish.
            int position = EarthquakeStreamService.getIndexFromLatLon(marker.getPosition().latitude, marker.getPosition().longitude);
            if (position != -1) {
                setCamera(position);
            }
            return true;
        });

        // Opens the detail screen with the event, found by coordinates, passed as a serializable
        // extra.
        googleMap.setOnInfoWindowClickListener(marker -> {
            int position = EarthquakeStreamService.getIndexFromLatLon(marker.getPosition().latitude, marker.getPosition().longitude);
            Intent intent = new Intent(context, EarthquakeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", mValues.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        });

        googleMap.setOnMapClickListener(latLng -> {
            // Tapping empty map zooms out to the tapped point when auto zoom is on, and always
            // removes the highlight circle and stops its pulse.
            if (sharedPreferenceManager.isAutoZoomEnabled()) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        latLng.latitude,
                        latLng.longitude
                ), sharedPreferenceManager.getZoomOutLevel()), CAMERA_ANIM_DURATION, null);
            }
            if (circle != null) {
                circle.remove();
            }
            resetAnimation();
        });

        // The host is notified last, after mMap and the listeners are set, so its camera calls in
        // onMapLoaded act on a ready map.
        if (onMapReady != null) {
            onMapReady.onMapLoaded();
        }
    }

    @Override
    public void onFinish() {
        // Runs when a camera animation started by setCamera completes. The size checks cover a
        // markers list that is empty because markers are replaced by circles, and a circle list
        // shorter than the index.
        if (markers != null && markers.size() > position && markers.get(position) != null) {
            markers.get(position).showInfoWindow();
        }

        if (circle != null) {
            circle.remove();
        }
        if (circles != null && mMap != null && circles.size() > position) {
            circle = mMap.addCircle(circles.get(position));
        }

        // Animation for Marker Circle
        if (sharedPreferenceManager.isMapCircleEnabled() && sharedPreferenceManager.isCircleAnimationEnabled()) {
            resetAnimation();
            vAnimator = new ValueAnimator();
            vAnimator.setStartDelay(CAMERA_ANIM_DURATION);
            vAnimator.setRepeatCount(ValueAnimator.INFINITE);
            vAnimator.setRepeatMode(ValueAnimator.RESTART);
            vAnimator.setIntValues(0, 100);
            vAnimator.setEvaluator(new IntEvaluator());
            vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            vAnimator.addUpdateListener(animation -> {
                float fraction = animation.getAnimatedFraction();
                if (mValues != null && mValues.size() > position && circle != null) {
                    // Sets the cycle length to 35 seconds from inside the update listener.
                    vAnimator.setDuration(35000L);
                    circle.setRadius(fraction * (mValues.get(position).getMag() * 10000));
                }
            });
            vAnimator.start();
        }
    }

    /**
     * If the camera animation is interrupted, onFinish is not called, so no info window or circle
     * appears for that move.
     */
    @Override
    public void onCancel() {}

    /**
     * Center camera for the received index passed as parameter,
     * additionally will show InfoWindow on specific marker.
     *
     * @param position Integer.
     */
    public void setCamera(int position) {
        // Position is stored before the camera moves so that onFinish highlights this event.
        // Indexing mValues throws if position is out of range, including -1.
        this.position = position;
        setCamera(mValues.get(position).getLat(), mValues.get(position).getLon());
    }

    /**
     * Center camera for received LatLon points.
     *
     * @param lat double
     * @param lon double
     */
    public void setCamera(double lat, double lon) {
        // With auto zoom on, the animation reports back to onFinish. Without auto zoom the camera
        // stays put and only the info window at position is shown. When this method is called
        // directly with coordinates, position keeps its previous value, so onFinish highlights the
        // event selected before.
        if (mMap != null && markers != null) {
            if (sharedPreferenceManager.isAutoZoomEnabled()) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        lat,
                        lon
                ), sharedPreferenceManager.getZoomInLevel()), CAMERA_ANIM_DURATION, this);
            } else if (markers.size() > position) {
                markers.get(position).showInfoWindow();
            }
        }
    }

    /**
     * Add an animation to the center when the map is loaded.
     */
    public void centerMapCamera() {
        // Centres on the first event in the list at the zoom-out level. It is reached only through
        // the host's onMapLoaded, after mMap is set.
        if (sharedPreferenceManager.isAutoCenterEnabled() && mValues.size() > 0) {
            Earthquake mEarthquake = mValues.get(0);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    mEarthquake.getLat(),
                    mEarthquake.getLon()
            ), sharedPreferenceManager.getZoomOutLevel()), CAMERA_ANIM_DURATION, null);
        }
    }

    /**
     * Set style or type based on user settings.
     */
    private void setMapTypeTask() {
        // Hybrid takes precedence over night mode. The night style JSON is read from a raw
        // resource off the UI thread and then applied on the UI thread; otherwise the map uses
        // terrain.
        if (mMap != null) {
            if (sharedPreferenceManager.isHybridMapEnabled()) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (sharedPreferenceManager.isNightModeEnabled()) {
                mapType = new Thread(() -> {
                    Activity activity = getActivity();
                    if (activity != null) {
                        final String jSonStyle = FileManager.readRawTextFile(activity, R.raw.black_map);
                        activity.runOnUiThread(() -> mMap.setMapStyle(new MapStyleOptions(jSonStyle)));
                    }
                });
                mapType.start();
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        }
    }

    /**
     * Initialize map on new thread to avoid blocking the main thread.
     */
    public void setupMapTask() {
        // Each call starts a new thread. Options are built off the UI thread because they read
        // preferences and format text for every event.
        setupMap = new Thread(() -> {
            if (mValues != null && mMap != null) {

                final ArrayList<MarkerOptions> markerOptions = new ArrayList<>();
                final ArrayList<CircleOptions> circleOptionsList = new ArrayList<>();

                int resultsLimit = sharedPreferenceManager.getResultsLimit();
                // The loop visits every event but adds only indices below resultsLimit. For
                // example, 50 events with a limit of 20 give 20 circle options and at most 20
                // markers.
                for (int i = 0; i < mValues.size(); i++) {
                    if (i < resultsLimit) {
                        Earthquake earthquake = mValues.get(i);

                        // The radius in metres is magnitude × 10000; magnitude 3.2 gives 32000 m.
                        circleOptionsList.add(new CircleOptions().center(new LatLng(earthquake.getLat(), earthquake.getLon()))
                                .radius(earthquake.getMag() * 10000)
                                .strokeWidth(6)
                                .strokeColor(ContextCompat.getColor(context, R.color.circleRed))
                                .fillColor(ContextCompat.getColor(context, R.color.circleRed)));

                        // When markers are replaced, no marker options are made and every circle
                        // is drawn permanently below, so markers stays empty.
                        if (!sharedPreferenceManager.isReplaceMarkersEnabled()) {

                            String ipo = sharedPreferenceManager.isUnitKm() ? earthquake.getIpoKM(formatter) : earthquake.getIpoMI(formatter);
                            String listTimeFormat = earthquake.getListTime(sharedPreferenceManager.getListTimeFormat());
                            @SuppressLint("DefaultLocale")
                            String stampInfo = String.format("%s - %s - %s", earthquake.getMagnitude(null), ipo, listTimeFormat);
                            markerOptions.add(new MarkerOptions().position(new LatLng(earthquake.getLat(),
                                    earthquake.getLon())).title(earthquake.getPlace()).icon(earthquake.getMarkerIcon()).snippet(stampInfo));
                        }
                    }
                }

                Activity activity = getActivity();
                if (activity != null) {
                    // Map objects may only be changed on the UI thread. The pulse is stopped and
                    // the map cleared first, which also removes the selected circle and any
                    // plates, and the lists are then rebuilt in order so the indices still match
                    // mValues.
                    activity.runOnUiThread(() -> {
                        if (mMap != null && markers != null && circles != null) {
                            resetAnimation();
                            mMap.clear();
                            markers.clear();
                            circles.clear();
                            circles.addAll(circleOptionsList);
                            for (MarkerOptions marker : markerOptions) {
                                markers.add(mMap.addMarker(marker));
                            }
                            if (sharedPreferenceManager.isReplaceMarkersEnabled()) {
                                for (CircleOptions circleOption : circles) {
                                    mMap.addCircle(circleOption);
                                }
                            }
                            // Plates are reloaded on every rebuild because mMap.clear above
                            // removes them.
                            if (sharedPreferenceManager.isShowPlatesEnabled()) {
                                loadPlatesTask();
                            }
                        }
                    });
                }
            }
        });
        setupMap.start();
    }

    /**
     * Reset Animation Circles animation.
     */
    private void resetAnimation() {
        if (vAnimator != null) {
            // end and cancel stop the animator, and clearing the listeners and the field makes the
            // next onFinish build a fresh one.
            vAnimator.end();
            vAnimator.cancel();
            vAnimator.removeAllUpdateListeners();
            vAnimator = null;
        }
    }

    /**
     * Load tectonic plate on new thread to avoid blocking the main thread.
     */
    private void loadPlatesTask() {
        // Parses the plate file off the UI thread and turns each feature into one polyline. Each
        // coordinate pair is read as longitude at index 0 and latitude at index 1.
        loadPlates = new Thread(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                final int platesColor = ContextCompat.getColor(activity, R.color.plates);
                final String jSon = FileManager.readRawTextFile(activity, R.raw.plates);
                JsonParser mJsonParser = JsonParser.getInstance();
                final PlateCollection mPlateCollection = mJsonParser.fromJson(jSon, PlateCollection.class);
                if (mPlateCollection != null) {
                    final ArrayList<PolylineOptions> polylines = new ArrayList<>();
                    for (int i = 0; i < mPlateCollection.getFeatures().size(); i++) {
                        List<LatLng> coord = new ArrayList<>();
                        final List<List<Double>> coordinates = mPlateCollection.getFeatures().get(i).getGeometry().getCoordinates();
                        for (int j = 0; j < coordinates.size(); j++) {
                            coord.add(new LatLng(coordinates.get(j).get(1), coordinates.get(j).get(0)));
                        }
                        polylines.add(new PolylineOptions().addAll(coord).width(7).visible(true).color(platesColor));
                    }
                    // Polylines are added on the UI thread once all of them are built.
                    activity.runOnUiThread(() -> {
                        for (int i = 0; i < polylines.size(); i++) {
                            mMap.addPolyline(polylines.get(i));
                        }
                    });
                }
            }
        });
        loadPlates.start();
    }
}
