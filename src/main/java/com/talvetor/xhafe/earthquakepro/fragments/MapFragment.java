/*
 * Shows the earthquakes from StreamingService on a Google map, as markers or as fixed circles
 * depending on a preference, and can overlay plate boundary lines read from a raw GeoJSON
 * resource. onCreateView starts the MapView asynchronously. onMapReady then stores the map,
 * installs click listeners and starts worker threads. Those threads build marker, circle and
 * polyline options off the main thread and post the map edits back with runOnUiThread. setCamera
 * stores the chosen index in `position`, and when the camera animation completes onFinish uses
 * that index in markers, circles and mValues, so all three lists must keep the same order. The
 * host activity must implement OnMapReady and is notified once the map is configured.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.almeto.common.FileManager;
import com.almeto.common.Formatter;
import com.almeto.common.JsonParser;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.StreamingService;
import com.almeto.common.WindowManager;
import com.almeto.common.models.Earthquake;
import com.almeto.common.models.Plate;
import com.almeto.common.models.PlateCollection;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.DetailActivity;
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

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.CancelableCallback {

    /**
     * Duration in milliseconds passed to every animateCamera call.
     */
    private static final int CAMERA_ANIM_DURATION = 2000;

    private MapView mMapView;
    private GoogleMap mMap;
    /**
     * Markers in the same order as mValues; left empty when circles replace markers.
     */
    private List<Marker> markers;
    /**
     * The single highlighted circle around the selected quake; removed before another is added so
     * only one is shown.
     */
    private Circle circle;

    private SharedPreferenceManager sharedPreferenceManager;
    private Context context;
    private OnMapReady onMapReady;

    /**
     * Circle options built for every shown quake, in mValues order, whether or not markers are
     * replaced; onFinish reads them by `position` to draw the highlight.
     */
    private List<CircleOptions> circles;

    private ValueAnimator vAnimator;
    /**
     * Index into mValues of the selected quake, written by setCamera and read by onFinish and the
     * pulse animator.
     */
    private int position = 0;

    /**
     * Handles to the worker threads, kept so onDestroyView can interrupt them.
     */
    private Thread setupMap;
    private Thread loadPlates;
    private Thread mapType;

    private Formatter formatter;

    /**
     * List returned by StreamingService when the fragment is constructed; every index used here
     * refers into it.
     */
    private final ArrayList<Earthquake> mValues = StreamingService.getEarthquakes();

    public MapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markers = new ArrayList<>();
        circles = new ArrayList<>();
        // `context` is already set here because onAttach runs before onCreate.
        formatter = new Formatter(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        // The cast throws ClassCastException if the host does not implement OnMapReady.
        this.onMapReady = (OnMapReady) context;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);

        mMapView = (MapView) v.findViewById(R.id.mapView);
        // A MapView needs its lifecycle forwarded by hand; onResume is called right away so the
        // map draws without waiting for the fragment's own resume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        MapsInitializer.initialize(context);

        // onMapReady is called back later on the main thread.
        mMapView.getMapAsync(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (setupMap != null) setupMap.interrupt();
        if (loadPlates != null) loadPlates.interrupt();
        if (mapType != null) mapType.interrupt();

        // Destroys the map view after the worker threads are interrupted.
        if (mMapView != null) mMapView.onDestroy();

        if (mMap != null) mMap.clear();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Top padding of 90dp keeps map controls and camera centering below the area the bar
            // covers.
            int actionBarHeight = (int) WindowManager.convertDpToPixel(90, activity);
            mMap.setPadding(0, actionBarHeight, 0, 0);
        }

        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        setupMapTask();

        // The my-location layer needs fine location permission, and GoogleMap throws
        // SecurityException without it, so it is enabled only when granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        setMapTypeTask();

        // Finds the quake by the marker's coordinates (-1 if none). Returning true suppresses the
        // default centre-and-info-window behaviour, and setCamera shows the info window itself.
        mMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) marker -> {
            int position1 = StreamingService.getIndexFromLatLon(marker.getPosition().latitude, marker.getPosition().longitude);
            if (position1 != -1) setCamera(position1);
            return true;
        });

        // Opens DetailActivity with the matching Earthquake passed as a Serializable extra.
        mMap.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) marker -> {
            int position1 = StreamingService.getIndexFromLatLon(marker.getPosition().latitude, marker.getPosition().longitude);
            if (position1 == -1) return;
            Intent intent = new Intent(context, DetailActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", mValues.get(position1));
            intent.putExtras(bundle);

            startActivity(intent);
        });

        // Tapping empty map zooms out if auto zoom is on, removes the highlight and stops its
        // pulse.
        mMap.setOnMapClickListener(latLng -> {
            if (sharedPreferenceManager.isAutoZoomEnabled())
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), sharedPreferenceManager.getZoomOutLevel()), CAMERA_ANIM_DURATION, null);

            if (circle != null) circle.remove();
            resetAnimation();
        });

        if (onMapReady != null) onMapReady.onMapLoaded();
    }

    /**
     * Called when a camera animation started by setCamera completes. It shows the selected
     * marker's info window, replaces the highlight circle with circles[position] and, if enabled,
     * starts the pulse.
     */
    @Override
    public void onFinish() {
        if (markers != null) {
            if (markers.size() > position) {
                if (markers.get(position) != null)
                    markers.get(position).showInfoWindow();
            }
        }

        if (circle != null) circle.remove();

        if (circles != null && mMap != null) {
            if (circles.size() > position)
                circle = mMap.addCircle(circles.get(position));
        }

        if (sharedPreferenceManager.isMapCircleEnabled() && sharedPreferenceManager.isCircleAnimationEnabled()) {
            // Stops any earlier animator so only one listener resizes the circle.
            resetAnimation();

            int animationSpringDelay = 2000;
            int animationDurationInSeconds = 35000;


            // Repeats forever after a 2000 ms delay. Each frame sets the radius to fraction ×
            // magnitude × 10000 metres, so a magnitude 4.5 quake pulses from 0 to 45,000 m.
            vAnimator = new ValueAnimator();
            vAnimator.setStartDelay(animationSpringDelay);
            vAnimator.setRepeatCount(ValueAnimator.INFINITE);
            vAnimator.setRepeatMode(ValueAnimator.RESTART);
            vAnimator.setIntValues(0, 100);
            vAnimator.setEvaluator(new IntEvaluator());
            vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            vAnimator.addUpdateListener(valueAnimator -> {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                if (mValues != null && mValues.size() > position && circle != null) {
                    vAnimator.setDuration(animationDurationInSeconds);
                    circle.setRadius(animatedFraction * (mValues.get(position).getMag() * 10000));
                }
            });
            vAnimator.start();
        }
    }

    /**
     * A cancelled camera move shows neither the info window nor the highlight.
     */
    @Override
    public void onCancel() {

    }

    public interface OnMapReady {
        void onMapLoaded();
    }

    /**
     * `position` must be stored first because onFinish and the else branch below read it.
     */
    public void setCamera(int position) {
        this.position = position;
        setCamera(mValues.get(position).getLat(), mValues.get(position).getLon());
    }

    /**
     * With auto zoom, it animates to the zoom-in level and passes this as callback so onFinish
     * runs. Without it, only the info window of markers[position] is shown and no highlight is
     * drawn.
     */
    public void setCamera(double lat, double lon) {
        if (mMap != null && markers != null) {
            if (sharedPreferenceManager.isAutoZoomEnabled())
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), sharedPreferenceManager.getZoomInLevel()), CAMERA_ANIM_DURATION, this);
            else if (markers.size() > position) markers.get(position).showInfoWindow();
        }
    }

    /**
     * Moves to the first quake in mValues at the zoom-out level. mMap is used without a check, so
     * this must run after onMapReady.
     */
    public void centerMapCamera() {
        if (sharedPreferenceManager.isAutoCenterEnabled() && mValues.size() > 0) {
            Earthquake earthquake = mValues.get(0);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(earthquake.getLat(), earthquake.getLon()), sharedPreferenceManager.getZoomOutLevel()), CAMERA_ANIM_DURATION, null);
        }
    }

    /**
     * Hybrid takes precedence over night mode. Night mode reads the style JSON on a background
     * thread and applies it on the UI thread; otherwise terrain is used.
     */
    private void setMapTypeTask() {
        if (mMap != null) {
            if (sharedPreferenceManager.isHybridMapEnabled())
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            else if (sharedPreferenceManager.isNightModeEnabled()) {
                mapType = new Thread(() -> {
                    Activity activity = getActivity();
                    if (activity != null) {
                        String mapStyleJSON = FileManager.readRawTextFile(activity, R.raw.black_map);
                        activity.runOnUiThread(() -> mMap.setMapStyle(new MapStyleOptions(mapStyleJSON)));
                    }
                });
                mapType.start();
            } else
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    /**
     * Builds options for at most the results limit, so with 200 quakes and a limit of 50 only the
     * first 50 appear. The radius is magnitude × 10000 m, so magnitude 6 gives 60 km.
     */
    public void setupMapTask() {
        setupMap = new Thread(() -> {
            if (mValues != null && mMap != null) {
                ArrayList<MarkerOptions> markersToShow = new ArrayList<>();

                circles.clear();

                int resultsLimit = sharedPreferenceManager.getResultsLimit();

                for (int i = 0; i < mValues.size() && i < resultsLimit; i++) {
                    Earthquake earthquake = mValues.get(i);

                    circles.add(new CircleOptions()
                            .center(new LatLng(earthquake.getLat(), earthquake.getLon()))
                            .radius(earthquake.getMag() * 10000)
                            .strokeWidth(6)
                            .strokeColor(ContextCompat.getColor(context, R.color.circleRed))
                            .fillColor(ContextCompat.getColor(context, R.color.circleRed)));


                    if (!sharedPreferenceManager.isReplaceMarkersEnabled()) {
                        String distance = sharedPreferenceManager.isUnitKm() ? earthquake.getIpoKM(formatter) : earthquake.getIpoMI(formatter);
                        // Snippet reads "magnitude - distance - time", with distance in km or
                        // miles per preference.
                        String snippet = String.format("%s - %s - %s",
                                earthquake.getMagnitude(null),
                                distance,
                                earthquake.getListTime(sharedPreferenceManager.getListTimeFormat()));

                        markersToShow.add(new MarkerOptions()
                                .position(new LatLng(earthquake.getLat(), earthquake.getLon()))
                                .title(earthquake.getPlace())
                                .icon(earthquake.getMarkerIcon())
                                .snippet(snippet));
                    }
                }


                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (mMap != null && markers != null && circles != null) {
                            resetAnimation();

                            // clear removes all previous markers, circles and plate lines. The
                            // markers list is rebuilt in the same order as the options so indices
                            // still match mValues.
                            mMap.clear();
                            markers.clear();

                            for (MarkerOptions options : markersToShow) {
                                markers.add(mMap.addMarker(options));
                            }

                            // With markers replaced, every circle is drawn permanently instead of
                            // only the selected one.
                            if (sharedPreferenceManager.isReplaceMarkersEnabled()) {
                                for (CircleOptions options : circles) {
                                    mMap.addCircle(options);
                                }
                            }

                            // Plates are reloaded because clear removed them.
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
     * Ends and cancels the animator and drops its listeners so a stale listener cannot keep
     * resizing the circle. Setting it to null lets onFinish create a fresh one.
     */
    private void resetAnimation() {
        if (vAnimator != null) {
            vAnimator.end();
            vAnimator.cancel();
            vAnimator.removeAllUpdateListeners();
            vAnimator = null;
        }
    }

    /**
     * Parses the plates GeoJSON into PlateCollection, turns each feature's coordinate list into
     * one polyline and adds them all on the UI thread. Nothing is drawn if parsing returns null.
     */
    private void loadPlatesTask() {
        loadPlates = new Thread(() -> {
            Activity activity = getActivity();

            if (activity != null) {
                int plateColor = ContextCompat.getColor(activity, R.color.plates);

                String geoJSON = FileManager.readRawTextFile(activity, R.raw.plates);

                PlateCollection plateCollection = JsonParser.getInstance().fromJson(geoJSON, PlateCollection.class);

                if (plateCollection != null) {
                    ArrayList<PolylineOptions> polylineOptions = new ArrayList<>();

                    for (int i = 0; i < plateCollection.getFeatures().size(); i++) {
                        ArrayList<LatLng> latLngs = new ArrayList<>();
                        List<List<Double>> coordinates = ((Plate) plateCollection.getFeatures().get(i)).getGeometry().getCoordinates();
                        for (int i1 = 0; i1 < coordinates.size(); i1++) {
                            // GeoJSON stores positions as [longitude, latitude], so [139.5, 35.2]
                            // becomes LatLng(35.2, 139.5).
                            latLngs.add(new LatLng(coordinates.get(i1).get(1), coordinates.get(i1).get(0)));
                        }

                        polylineOptions.add(new PolylineOptions()
                                .addAll(latLngs)
                                .width(7)
                                .visible(true)
                                .color(plateColor));
                    }

                    activity.runOnUiThread(() -> {
                        for (int j = 0; j < polylineOptions.size(); j++) {
                            mMap.addPolyline(polylineOptions.get(j));
                        }
                    });
                }
            }
        });
        loadPlates.start();
    }
}
