/*
 * Shows earthquakes as selectable icons on a 3D globe, drawn over a remote tile base layer, with
 * an optional line overlay read from a raw GeoJSON resource. When the map control starts,
 * controlHasStarted applies the gesture and zoom settings, loads the base layer chosen by the host
 * activity, and starts background threads for the overlay and the markers. Each thread adds its
 * objects to the globe and keeps the returned handle in a field, so a later call can remove them.
 * Gesture callbacks keep a single highlight marker over the tapped earthquake, fly the camera to
 * it and report the earthquake's index to the host, which must implement OnMarkerSelectedListener.
 * Auto-rotation is switched on and off through the controller, and its amount comes from duration.
 */
package com.talvetor.xhafe.earthquakepro.impl.globe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.almeto.common.impl.Config;
import com.almeto.common.impl.FileManager;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.services.EarthquakeStreamService;
import com.talvetor.xhafe.earthquakepro.R;
import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.GlobeController;
import com.mousebird.maply.GlobeMapFragment;
import com.mousebird.maply.MaplyBaseController;
import com.mousebird.maply.MarkerInfo;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.QuadImageTileLayer;
import com.mousebird.maply.RemoteTileInfo;
import com.mousebird.maply.RemoteTileSource;
import com.mousebird.maply.ScreenMarker;
import com.mousebird.maply.SelectedObject;
import com.mousebird.maply.SphericalMercatorCoordSystem;
import com.mousebird.maply.VectorInfo;
import com.mousebird.maply.VectorObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the controller's gesture delegate in controlHasStarted, so the
 * userDid… callbacks below run only after the control has started.
 */
public class GlobeEarthquakeFragment extends GlobeMapFragment implements GlobeController.GestureDelegate {

    /**
     * Layer type codes accepted by chooseLayerType. TYPE_BING_LITE and any value outside 0 to 11
     * take the default branch there.
     */
    public static final int TYPE_MAPBOX = 0;
    public static final int TYPE_TERRAIN = 1;
    public static final int TYPE_TONER = 2;
    public static final int TYPE_TONER_LITE = 3;
    public static final int TYPE_WATER_COLOR = 4;
    public static final int TYPE_WIKIMEDIA = 5;
    public static final int TYPE_OPEN_TOPO = 6;
    public static final int TYPE_BING_LITE = 7;
    public static final int TYPE_BONER = 8;
    public static final int TYPE_HOT = 9;
    public static final int TYPE_CARTO_DARK = 10;
    public static final int TYPE_CARTO_LIGHT = 11;
    // Fragment attached to get which marker has been selected
    private OnMarkerSelectedListener mOnMarkerSelectedListener;
    /**
     * Side length, in pixels, of every marker made here. controlHasStarted replaces this default
     * with the stored preference before it builds the markers.
     */
    private int iconSize = 30;

    // Zoom level when and earthquake marker is clicked
    private static final double zoomInLevel = 0.0002;
    // Zoom level on long press
    private static final double zoomOutLevel = 1.0;
    // How long would the zoom animation from zoomInLevel to zoomOutLevel or viceversa
    private static final double howLong = 2.0;
    // Minimum zoom
    private static final double minZoom = 0.00001;
    // Maximum zoom
    private static final double maxZoom = 1.3;

    private SharedPreferenceManager mSharedPreferenceManager;
    /**
     * Last started background threads. onDestroyView interrupts them, and setupLayer also waits on
     * the previous layer thread so that layer changes happen in order.
     */
    private Thread mMarkersTask;
    private Thread mPlatesTask;
    private Thread mLayerTask;
    /**
     * Handles returned by the controller for the marker batch and the overlay lines. They are kept
     * so that the next setupMarkers or removePlates can take them off the globe.
     */
    private ComponentObject mMarkersComponentObject;
    private ComponentObject mVectorPlates;
    // Marker created when earthquake marker is clicked
    private ComponentObject mComponentObject;
    private QuadImageTileLayer mBaseLayer;
    /**
     * Rotation amount passed to setAutoRotate by rotate. setDuration stores twice its argument, so
     * a slider value of 5 gives 10.
     */
    private double duration = 9;


    // Related to user location
    private ComponentObject mUserObject;
    /**
     * Kept so that moveCameraToUserLocation can read the user's position after the marker has been
     * replaced.
     */
    private ScreenMarker mUserMarker;

    public GlobeEarthquakeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, because the selection callbacks call this listener without a null
        // check.
        if (context instanceof OnMarkerSelectedListener) {
            mOnMarkerSelectedListener = (OnMarkerSelectedListener) context;
        } else {
            throw new RuntimeException(context
                    + " must implement OnMarkerSelectedListener");
        }
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer refers to the host activity.
        mOnMarkerSelectedListener = null;

    }

    @Override
    protected void controlHasStarted() {
        globeControl.gestureDelegate = this;
        globeControl.setAllowTilt(true);
        // north is up
        globeControl.setKeepNorthUp(true);
        globeControl.setZoomLimits(minZoom, maxZoom);
        // The layer type comes from a static field on the activity, so the last chosen layer is
        // reused each time the control starts.
        chooseLayerType(GlobeEarthquakeActivity.layerType);

        // The size is read before setupMarkers so the whole batch uses it. The overlay thread
        // starts only when its preference is on.
        iconSize = mSharedPreferenceManager.getGlobeMarkerSize();
        if (mSharedPreferenceManager.isShowPlatesEnabled()) {
            this.setupPlates();
        }
        this.setupMarkers();
    }

    @Override
    protected MapDisplayType chooseDisplayType() {
        return MapDisplayType.Globe;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the controller's own content view instead of inflating a layout.
        return this.baseControl.getContentView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Rotation is stopped before the threads are interrupted. Of these threads, only the layer
        // thread blocks (in join), and on interruption it returns without touching the layer.
        this.stopRotation();

        if (mLayerTask != null) {
            mLayerTask.interrupt();
        }
        if (mMarkersTask != null) {
            mMarkersTask.interrupt();
        }
        if (mPlatesTask != null) {
            mPlatesTask.interrupt();
        }
    }

    @Override
    public void userDidSelect(GlobeController mapView,
                              SelectedObject[] selObjs,
                              Point2d loc,
                              Point2d screenLoc) {
        super.userDidSelect(mapView, selObjs, loc, screenLoc);
        // Only the first selected object is used, and it is cast to ScreenMarker. The old
        // highlight is removed before a new one is added, so at most one highlight exists.
        if (selObjs[0] != null && selObjs[0].selObj != null) {
            ScreenMarker screenMarker = (ScreenMarker) selObjs[0].selObj;
            if (mComponentObject != null)
                mapView.removeObject(mComponentObject, MaplyBaseController.ThreadMode.ThreadAny);
            MarkerInfo markerInfo = new MarkerInfo();
            ScreenMarker marker = new ScreenMarker();
            marker.loc = screenMarker.loc;
            // The highlight is a second marker at the same location and size, drawn with a
            // different icon.
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_selected);
            marker.image = mBitmap;
            marker.size = new Point2d(iconSize, iconSize);
            mComponentObject = mapView.addScreenMarker(marker, markerInfo, MaplyBaseController.ThreadMode.ThreadAny);
            // Flies to the quake at zoomInLevel over howLong, which is much closer than the
            // long-press zoomOutLevel.
            mapView.animatePositionGeo(screenMarker.loc.getX(), screenMarker.loc.getY(), zoomInLevel, howLong);

            // userObject was set to the Earthquake in setupMarkers. The host receives an index
            // that the stream service looks up from the quake's coordinates.
            Earthquake earthquake = (Earthquake) screenMarker.userObject;
            int lastId = EarthquakeStreamService.getIndexFromLatLon(earthquake.getLat(), earthquake.getLon());

            mOnMarkerSelectedListener.onMarkerSelected(true, lastId);
        }
    }

    @Override
    public void userDidTap(GlobeController mapView,
                           Point2d loc,
                           Point2d screenLoc) {
        super.userDidTap(mapView, loc, screenLoc);
        // A tap on empty globe clears the highlight and reports a deselection, with id 0 as the
        // placeholder.
        if (mComponentObject != null)
            mapView.removeObject(mComponentObject, MaplyBaseController.ThreadMode.ThreadAny);
        mOnMarkerSelectedListener.onMarkerSelected(false, 0);
        mComponentObject = null;
    }

    @Override
    public void userDidTapOutside(GlobeController mapView, Point2d screenPt) {
        super.userDidTapOutside(mapView, screenPt);
        mapView.removeObject(mComponentObject, MaplyBaseController.ThreadMode.ThreadAny);
        mOnMarkerSelectedListener.onMarkerSelected(false, 0);
    }

    @Override
    public void userDidLongPress(GlobeController mapView,
                                 SelectedObject[] selObjs,
                                 Point2d loc,
                                 Point2d screenLoc) {
        super.userDidLongPress(mapView, selObjs, loc, screenLoc);

        // A long press flies the camera to the pressed point at zoomOutLevel over 2.
        mapView.animatePositionGeo(loc.getX(), loc.getY(), zoomOutLevel, 2);
    }

    /**
     * Fragment callback
     */
    public interface OnMarkerSelectedListener {
        /**
         * When selected is true, id is the index found by coordinates in userDidSelect. When it is
         * false, the callers here always pass 0.
         */
        void onMarkerSelected(boolean selected, int id);
    }

    /**
     * Turns a layer type code into a tile source (cache folder, URL prefix, file extension, zoom
     * range) and hands it to setupLayer. For example, TYPE_TONER (2) gets its own cache folder and
     * zoom 0 to 22, while an unknown code such as 12 gets the default branch with zoom 0 to 19.
     */
    public void chooseLayerType(int layerType) {
        String cacheName;
        String baseUrl;
        String ext;
        int minZoom;
        int maxZoom;

        switch (layerType) {
            case TYPE_TERRAIN: {
                cacheName = ".stamen_terrain";
                baseUrl = "https://stamen-tiles.a.ssl.fastly.net/terrain/";
                ext = "png";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            case TYPE_TONER: {
                cacheName = ".stamen_toner";
                baseUrl = "https://stamen-tiles.a.ssl.fastly.net/toner/";
                ext = "png";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            case TYPE_TONER_LITE: {
                cacheName = ".stamen_toner_lite";
                baseUrl = "https://stamen-tiles.a.ssl.fastly.net/toner-lite/";
                ext = "png";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            case TYPE_WATER_COLOR: {
                cacheName = ".stamen_watercolor";
                baseUrl = "https://stamen-tiles.a.ssl.fastly.net/watercolor/";
                ext = "png";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            case TYPE_WIKIMEDIA: {
                cacheName = ".wikimedia";
                baseUrl = "https://maps.wikimedia.org/osm-intl/";
                ext = "png";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            case TYPE_OPEN_TOPO: {
                cacheName = ".open_topo";
                baseUrl = "https://a.tile.opentopomap.org/";
                ext = "png";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            case TYPE_BONER: {
                cacheName = ".boner";
                ext = "jpg";
                baseUrl = "https://stamen-tiles.a.ssl.fastly.net/boner/";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            case TYPE_HOT: {
                cacheName = ".hot";
                baseUrl = "https://a.tile.openstreetmap.fr/hot/";
                ext = "png";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            case TYPE_MAPBOX: {
                cacheName = ".mapbox";
                baseUrl = "https://a.tiles.mapbox.com/v4/mapbox.satellite/";
                // The extension carries a query string, so the access token ends up after each
                // tile path. This source stops at zoom 16.
                ext = String.format("png?access_token=%s", Config.getMapBoxKey());
                minZoom = 0;
                maxZoom = 16;
            }
            break;
            case TYPE_CARTO_LIGHT: {
                cacheName = ".carto_light";
                baseUrl = "https://cartodb-basemaps-a.global.ssl.fastly.net/light_all/";
                ext = "png";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            case TYPE_CARTO_DARK: {
                cacheName = ".carto_dark";
                baseUrl = "https://cartodb-basemaps-a.global.ssl.fastly.net/dark_all/";
                ext = "png";
                minZoom = 0;
                maxZoom = 22;
            }
            break;
            // This case shares the default branch, so unknown codes also load this source.
            case TYPE_BING_LITE:
            default: {
                // Bing
                cacheName = ".bing";
                baseUrl = "https://stamen-tiles.a.ssl.fastly.net/bing-lite/";
                ext = "jpg";
                minZoom = 0;
                maxZoom = 19;
            }
            break;
        }

        this.setupLayer(cacheName, baseUrl, ext, minZoom, maxZoom);
    }

    /**
     * User location
     **/
    public void setUserLocation(Location location) {
        // A new marker is built on each call. It uses the same iconSize as the earthquake markers.
        mUserMarker = new ScreenMarker();
        mUserMarker.loc = Point2d.FromDegrees(location.getLongitude(), location.getLatitude());
        mUserMarker.image = getBitmapFromVectorDrawable(getContext(), R.drawable.ic_baseline_person_pin_24);
        mUserMarker.size = new Point2d(iconSize, iconSize);

        // Before the control exists, the marker is only stored: it is not shown and the camera
        // does not move. Otherwise the previous user marker is replaced and the camera follows it.
        if (globeControl != null) {
            globeControl.removeObject(mUserObject, MaplyBaseController.ThreadMode.ThreadAny);
            mUserObject = globeControl.addScreenMarker(mUserMarker, new MarkerInfo(), MaplyBaseController.ThreadMode.ThreadAny);
            moveCameraToUserLocation();
        }

    }

    /**
     * Get a bitmap from a vector drawable
     *
     * @param context
     * @param drawableId
     * @return Bitmap created from drawable
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        // Renders the drawable at its intrinsic size into an ARGB_8888 bitmap. The drawable must
        // report a positive intrinsic width and height, otherwise createBitmap throws. Below API
        // 21 it is first wrapped and mutated through DrawableCompat.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Synchronized with isNotRotating, rotate and stopRotation, so the check and the switch happen
     * together.
     */
    public synchronized void toggleRotation() {
        if (this.isNotRotating()) {
            this.rotate();
        } else {
            this.stopRotation();
        }
    }

    public synchronized boolean isNotRotating() {
        // A missing control or globe view counts as not rotating. A toggle then calls rotate,
        // which does nothing without a content view.
        return globeControl == null || globeControl.getGlobeView() == null || !globeControl.getGlobeView().isAnimating();
    }

    private synchronized void rotate() {
        if (globeControl != null && globeControl.getContentView() != null) {
            // Applies duration as the rotation amount. A synthetic move event at the origin is
            // then passed to the controller's touch handler, as stopRotation also does.
            globeControl.setAutoRotate(0, (float) duration);
            globeControl.onTouch(globeControl.getContentView(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        }
    }

    private synchronized void stopRotation() {
        if (globeControl != null && globeControl.getContentView() != null) {
            globeControl.setAutoRotate(0, 0);
            globeControl.onTouch(globeControl.getContentView(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        }
    }

    public synchronized void setDuration(double value) {
        // Doubles the slider value (7 gives 14) and calls rotate, so changing the speed also
        // starts rotation if it was stopped.
        duration = value * 2;
        this.rotate();
    }

    private void setupLayer(String cacheDir, String baseUrl, String ext, int minZoom, int maxZoom) {
        // The old thread is captured before the field is overwritten. Each new layer thread then
        // joins its predecessor, forming a chain.
        final Thread previousTask = mLayerTask;
        mLayerTask = new Thread(() -> {
            // Waits for the previous layer task, so layer changes are applied one at a time and in order.
            if (previousTask != null) {
                try {
                    previousTask.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // Skips the change if the fragment is no longer attached when the thread gets its
            // turn.
            Activity activity = getActivity();
            if (activity != null) {
                // The old base layer is removed first, so only one tile layer sits on the globe.
                if (mBaseLayer != null) {
                    globeControl.removeLayer(mBaseLayer);
                }
                File cacheDirTex = new File(activity.getCacheDir(), cacheDir);
                // The mkdir result is ignored. An existing folder from an earlier run is reused as
                // the tile cache.
                cacheDirTex.mkdir();

                RemoteTileInfo remoteTileInfo = new RemoteTileInfo(baseUrl, ext, minZoom, maxZoom);
                RemoteTileSource remoteTileSource = new RemoteTileSource(globeControl, remoteTileInfo);
                remoteTileSource.setCacheDir(cacheDirTex);

                // Spherical Mercator matches the z/x/y web tiles. setCoverPoles fills the polar
                // caps that these tiles do not reach.
                SphericalMercatorCoordSystem coordSystem = new SphericalMercatorCoordSystem();
                mBaseLayer = new QuadImageTileLayer(globeControl, coordSystem, remoteTileSource);
                mBaseLayer.setCoverPoles(true);
                globeControl.addLayer(mBaseLayer);
            }
        });
        mLayerTask.start();

    }

    /**
     * Creates the earthquake markers on the globe
     */
    public void setupMarkers() {
        // Runs off the UI thread. If the service returns null, nothing changes and the old markers
        // stay.
        mMarkersTask = new Thread(() -> {
            ArrayList<Earthquake> mEarthquakes = EarthquakeStreamService.getEarthquakes();

            if (mEarthquakes != null) {
                if (globeControl != null && mMarkersComponentObject != null)
                    globeControl.removeObject(mMarkersComponentObject, MaplyBaseController.ThreadMode.ThreadAny);

                Context context = getContext();
                MarkerInfo markerInfo = new MarkerInfo();
                // This local Point2d shadows the int field. All markers in the batch share this
                // one size object.
                Point2d iconSize = new Point2d(this.iconSize, this.iconSize);

                List<ScreenMarker> markers = new ArrayList<>(mEarthquakes.size());
                // Caps the number of markers. For example, 500 quakes with a limit of 100 give
                // markers for the first 100 in list order.
                int limit = mSharedPreferenceManager.getResultsLimit();
                for (int i = 0; i < mEarthquakes.size() && i < limit; i++) {
                    // ScreenMarker is used to show the marker on top of the layer displayed
                    ScreenMarker screenMarker = new ScreenMarker();
                    screenMarker.selectable = true;
                    screenMarker.loc = Point2d.FromDegrees(mEarthquakes.get(i).getLon(),
                            mEarthquakes.get(i).getLat());
                    // Each earthquake supplies its own icon, while the size is the same for all.
                    screenMarker.image = mEarthquakes.get(i).getMarkerIcon(context);
                    screenMarker.size = iconSize;
                    // Lets userDidSelect cast the selected marker back to its Earthquake.
                    screenMarker.userObject = mEarthquakes.get(i);
                    markers.add(screenMarker);
                }
                if (globeControl != null) {
                    // All markers are added in one call, so the single handle can remove the whole
                    // batch on the next setupMarkers.
                    mMarkersComponentObject = globeControl.addScreenMarkers(markers, markerInfo, MaplyBaseController.ThreadMode.ThreadAny);
                }
            }
        });
        mMarkersTask.start();
    }

    /**
     * Plates helper methods
     **/
    public void setupPlates() {
        // Reads and parses the GeoJSON off the UI thread. Lines are added only if parsing
        // succeeds, drawn 7 wide in the overlay colour.
        mPlatesTask = new Thread(() -> {
            Context context = getContext();
            if (context != null) {
                String jsonText = FileManager.readRawTextFile(context, R.raw.plates);
                VectorInfo vectorInfo = new VectorInfo();
                vectorInfo.setColor(ContextCompat.getColor(context, R.color.plates));
                vectorInfo.setLineWidth(7);

                VectorObject vectorObject = new VectorObject();
                boolean ret = vectorObject.fromGeoJSON(jsonText);
                if (ret) {
                    mVectorPlates = globeControl.addVector(vectorObject, vectorInfo, MaplyBaseController.ThreadMode.ThreadAny);
                }
            }
        });
        mPlatesTask.start();
    }

    /**
     * Does nothing if the control or the overlay handle is missing. The handle is cleared
     * afterwards, so a second call does nothing.
     */
    public void removePlates() {
        if (globeControl != null && mVectorPlates != null) {
            globeControl.removeObject(mVectorPlates, MaplyBaseController.ThreadMode.ThreadAny);
            mVectorPlates = null;
        }
    }

    /**
     * Keeps the current camera height when one is known, otherwise it uses height 1. Either way it
     * animates over 2.
     */
    private void moveCameraToUserLocation() {
        // Move the map
        if (globeControl != null) {
            if (globeControl.getPositionGeo() != null) {
                globeControl.animatePositionGeo(mUserMarker.loc.getX(), mUserMarker.loc.getY(), globeControl.getPositionGeo().getZ(), 2);
            } else {
                globeControl.animatePositionGeo(mUserMarker.loc.getX(), mUserMarker.loc.getY(), 1, 2);

            }
        }
    }
}
