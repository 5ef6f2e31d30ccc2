/*
 * Shows earthquakes as selectable markers on a 3D globe, over a remote tile base layer chosen by
 * an integer type, with optional tectonic plate lines and a marker for the user's position. When
 * the globe controller starts, controlHasStarted sets gestures and zoom limits, then loads the
 * base layer, the plates (if enabled in preferences) and the markers, each on its own background
 * thread; onDestroyView interrupts those threads. Taps go to the host activity through
 * OnMarkerSelectedListener: selecting a marker draws a highlight over it and reports its index,
 * and tapping elsewhere clears the highlight and reports false with index 0. Rotation uses the
 * controller's auto-rotate, nudged by a synthetic move event.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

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

import com.almeto.common.Config;
import com.almeto.common.FileManager;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.StreamingService;
import com.almeto.common.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.GlobeActivity;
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
 * Globe Map
 */
public class GlobeFragment extends GlobeMapFragment implements GlobeController.GestureDelegate {

    //region CONSTANTS
    public static final int TYPE_MAPBOX = 0;
    /**
     * Layer codes read by chooseLayerType; a value with no matching case, TYPE_BING_LITE included,
     * takes the default branch.
     */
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

    /**
     * Camera heights, not tile levels: minZoom and maxZoom go to setZoomLimits, and zoomInLevel
     * (2e-4) and zoomOutLevel (1.0) both lie inside that 1e-5 to 1.3 range, so the fly-to
     * animations are not clamped; howLong is the length of every animatePositionGeo call.
     */
    private static final double minZoom = 1e-5;
    private static final double maxZoom = 1.3;
    private static final double zoomInLevel = 2e-4;
    private static final double zoomOutLevel = 1.0;
    private static final double howLong = 2.0;
    //endregion

    //region VARIABLES
    private int iconSize = 30;
    private ScreenMarker mUserMarker;
    /**
     * Handle of the single highlight marker for the current selection; it is removed before a new
     * one is added so that no more than one is shown.
     */
    private ComponentObject mComponentObject;
    private ComponentObject mUserObject;
    /**
     * All earthquake markers are added in one call, so this one handle removes the whole set when
     * setupMarkers reloads.
     */
    private ComponentObject mMarkersComponentObject;
    private Thread mMarkersTask;
    private ComponentObject mVectorPlates;
    private QuadImageTileLayer mBaseLayer;
    private Thread mLayerTask;
    /**
     * Serializes setupLayer threads, so a quick second layer change cannot interleave its remove
     * and add with the first one's.
     */
    private final Object mLayerLock = new Object();
    private Thread mPlatesTask;
    /**
     * Passed to setAutoRotate by rotate(); setDuration stores twice its argument, so the default
     * 9.0 equals setDuration(4.5).
     */
    private double duration = 9.0;
    private SharedPreferenceManager mSharedPreferenceManager;
    private OnMarkerSelectedListener mOnMarkerSelectedListener;
    //endregion

    //region Callbacks
    /**
     * Called when a fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     *
     * @param context - Context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof OnMarkerSelectedListener) {
            // The host context itself is the listener, so any activity using this fragment must
            // implement OnMarkerSelectedListener or attaching fails.
            mOnMarkerSelectedListener = (OnMarkerSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnMarkerSelectedListener");
        }
        // Taken here because controlHasStarted and the marker thread read icon size, plates flag
        // and results limit from it later.
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departing host activity.
        mOnMarkerSelectedListener = null;
    }

    @Override
    protected void controlHasStarted() {
        // Routes the select, tap, tap-outside and long-press callbacks below to this fragment.
        globeControl.gestureDelegate = this;
        globeControl.setAllowTilt(true);
        globeControl.setKeepNorthUp(true);
        globeControl.setZoomLimits(minZoom, maxZoom);
        chooseLayerType(GlobeActivity.layerType);
        // Read before setupMarkers, whose thread captures iconSize for every marker's size.
        iconSize = mSharedPreferenceManager.getGlobeMarkerSize();
        if (mSharedPreferenceManager.isShowPlatesEnabled()) {
            setupPlates();
        }
        setupMarkers();
    }

    @Override
    protected MapDisplayType chooseDisplayType() {
        return MapDisplayType.Globe;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
        super.onCreateView(inflater, vg, bundle);
        // The fragment's view is the controller's content view, taken after the super call, rather
        // than an inflated layout.
        return baseControl.getContentView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops auto-rotation, then interrupts each loader thread that was started.
        stopRotation();
        if (mLayerTask != null)
            mLayerTask.interrupt();
        if (mMarkersTask != null)
            mMarkersTask.interrupt();
        if (mPlatesTask != null)
            mPlatesTask.interrupt();
    }

    //endregion

    //region Tap Event Listeners
    @Override
    public void userDidSelect(GlobeController globeControl, SelectedObject[] selObjs, Point2d worldLoc, Point2d screenLoc) {
        super.userDidSelect(globeControl, selObjs, worldLoc, screenLoc);
        // Only the first selected object is used; it is cast to ScreenMarker, and setupMarkers
        // makes only earthquake markers selectable.
        if (selObjs[0] != null && selObjs[0].selObj != null) {
            ScreenMarker marker = (ScreenMarker) selObjs[0].selObj;
            if (mComponentObject != null) {
                globeControl.removeObject(mComponentObject, MaplyBaseController.ThreadMode.ThreadAny);
            }
            // The highlight is a new marker at the same spot and size with the selected icon,
            // drawn alongside the original.
            MarkerInfo markerInfo = new MarkerInfo();
            ScreenMarker mMarker = new ScreenMarker();
            mMarker.loc = marker.loc;
            mMarker.image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_selected);
            mMarker.size = new Point2d(iconSize, iconSize);
            mComponentObject = globeControl.addScreenMarker(mMarker, markerInfo, MaplyBaseController.ThreadMode.ThreadAny);
            // loc holds longitude in x and latitude in y, as set through Point2d.FromDegrees, and
            // the camera flies in to zoomInLevel.
            globeControl.animatePositionGeo(marker.loc.getX(), marker.loc.getY(), zoomInLevel, howLong);
            Earthquake earthquake = (Earthquake) marker.userObject;
            // The index is found again from latitude and longitude through StreamingService, not
            // from the marker's position in the list.
            int index = StreamingService.getIndexFromLatLon(earthquake.getLat(), earthquake.getLon());
            mOnMarkerSelectedListener.onMarkerSelected(true, index);
        }
    }

    @Override
    public void userDidTap(GlobeController globeControl, Point2d loc, Point2d screenLoc) {
        super.userDidTap(globeControl, loc, screenLoc);
        if (mComponentObject != null) {
            globeControl.removeObject(mComponentObject, MaplyBaseController.ThreadMode.ThreadAny);
        }
        mOnMarkerSelectedListener.onMarkerSelected(false, 0);
        // Cleared so the next selection does not try to remove the same highlight again.
        mComponentObject = null;
    }

    @Override
    public void userDidTapOutside(GlobeController globeControl, Point2d screenLoc) {
        super.userDidTapOutside(globeControl, screenLoc);
        // Tapping off the globe also drops the highlight and reports deselection with index 0.
        globeControl.removeObject(mComponentObject, MaplyBaseController.ThreadMode.ThreadAny);
        mOnMarkerSelectedListener.onMarkerSelected(false, 0);
    }

    @Override
    public void userDidLongPress(GlobeController globeControl, SelectedObject[] selObjs, Point2d loc, Point2d screenLoc) {
        super.userDidLongPress(globeControl, selObjs, loc, screenLoc);
        // Long press recenters on the pressed point and flies out to zoomOutLevel.
        globeControl.animatePositionGeo(loc.getX(), loc.getY(), zoomOutLevel, howLong);
    }
    //endregion

    //region Public methods
    public void chooseLayerType(int type) {
        String providerUrl;
        String ext;
        String remoteCacheDirName;
        int maxZoom;
        // These locals shadow the static camera limits; here they are tile zoom levels, and
        // minZoom is 0 in every case. Example: type 7 or an unknown value such as 42 gives jpg
        // tiles up to level 19, type 0 gives level 16, and every other type level 22.
        int minZoom = 0;

        switch (type) {
            case TYPE_MAPBOX:
                remoteCacheDirName = ".mapbox";
                providerUrl = "https://a.tiles.mapbox.com/v4/mapbox.satellite/";
                // The extension carries the access-token query built from Config, so each tile
                // request includes it.
                ext = String.format("png?access_token=%s", Config.getMapBoxKey());
                maxZoom = 16;
                break;
            case TYPE_TONER:
                remoteCacheDirName = ".stamen_toner";
                providerUrl = "https://stamen-tiles.a.ssl.fastly.net/toner/";
                ext = "png";
                maxZoom = 22;
                break;
            case TYPE_TONER_LITE:
                remoteCacheDirName = ".stamen_toner_lite";
                providerUrl = "https://stamen-tiles.a.ssl.fastly.net/toner-lite/";
                ext = "png";
                maxZoom = 22;
                break;
            case TYPE_WATER_COLOR:
                remoteCacheDirName = ".stamen_watercolor";
                providerUrl = "https://stamen-tiles.a.ssl.fastly.net/watercolor/";
                ext = "png";
                maxZoom = 22;
                break;
            case TYPE_OPEN_TOPO:
                remoteCacheDirName = ".open_topo";
                providerUrl = "https://a.tile.opentopomap.org/";
                ext = "png";
                maxZoom = 22;
                break;
            case TYPE_WIKIMEDIA:
                remoteCacheDirName = ".wikimedia";
                providerUrl = "https://maps.wikimedia.org/osm-intl/";
                ext = "png";
                maxZoom = 22;
                break;
            case TYPE_TERRAIN:
                remoteCacheDirName = ".stamen_terrain";
                providerUrl = "https://stamen-tiles.a.ssl.fastly.net/terrain/";
                ext = "png";
                maxZoom = 22;
                break;
            case TYPE_HOT:
                remoteCacheDirName = ".hot";
                providerUrl = "https://a.tile.openstreetmap.fr/hot/";
                ext = "png";
                maxZoom = 22;
                break;
            case TYPE_BONER:
                remoteCacheDirName = ".boner";
                providerUrl = "https://stamen-tiles.a.ssl.fastly.net/boner/";
                ext = "jpg";
                maxZoom = 22;
                break;
            case TYPE_CARTO_DARK:
                remoteCacheDirName = ".carto_dark";
                providerUrl = "https://cartodb-basemaps-a.global.ssl.fastly.net/dark_all/";
                ext = "png";
                maxZoom = 22;
                break;
            case TYPE_CARTO_LIGHT:
                remoteCacheDirName = ".carto_light";
                providerUrl = "https://cartodb-basemaps-a.global.ssl.fastly.net/light_all/";
                ext = "png";
                maxZoom = 22;
                break;
            default: // TYPE_BING_LITE
                remoteCacheDirName = ".bing";
                providerUrl = "https://stamen-tiles.a.ssl.fastly.net/bing-lite/";
                ext = "jpg";
                maxZoom = 19;
                break;
        }
        // Returns at once; the layer is swapped on a background thread.
        setupLayer(remoteCacheDirName, providerUrl, ext, minZoom, maxZoom);
    }

    public void setUserLocation(Location location) {
        mUserMarker = new ScreenMarker();
        mUserMarker.loc = Point2d.FromDegrees(location.getLongitude(), location.getLatitude());
        // Built from a vector drawable, so it goes through getBitmapFromVectorDrawable instead of
        // BitmapFactory.
        mUserMarker.image = getBitmapFromVectorDrawable(getContext(), R.drawable.ic_baseline_person_pin_24);
        mUserMarker.size = new Point2d(iconSize, iconSize);
        // Without a controller the marker is only kept in mUserMarker, and nothing is drawn and
        // the camera does not move.
        if (globeControl != null) {
            globeControl.removeObject(mUserObject, MaplyBaseController.ThreadMode.ThreadAny);
            mUserObject = globeControl.addScreenMarker(mUserMarker, new MarkerInfo(), MaplyBaseController.ThreadMode.ThreadAny);
            moveCameraToUserLocation();
        }
    }

    /**
     * Renders a drawable into an ARGB_8888 bitmap of its intrinsic size; the drawable must report
     * a positive width and height, since createBitmap rejects zero or negative sizes.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the drawable is wrapped through DrawableCompat and mutated before
            // drawing.
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public synchronized void toggleRotation() {
        // Any globe animation counts as rotating, so during a camera fly-to this call stops rather
        // than starts rotation.
        if (isNotRotating()) {
            rotate();
        } else {
            stopRotation();
        }
    }

    public synchronized boolean isNotRotating() {
        // No controller or no globe view is treated as not rotating.
        return globeControl == null || globeControl.getGlobeView() == null || !globeControl.getGlobeView().isAnimating();
    }

    private synchronized void rotate() {
        if (globeControl != null && globeControl.getContentView() != null) {
            // After setting the auto-rotate, a synthetic move event goes through the controller's
            // touch handler; stopRotation does the same with a 0.0f duration.
            globeControl.setAutoRotate(0.0f, (float) duration);
            MotionEvent mEVent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.0f, 0.0f, 0);
            globeControl.onTouch(globeControl.getContentView(), mEVent);
        }
    }

    private synchronized void stopRotation() {
        if (globeControl != null && globeControl.getContentView() != null) {
            globeControl.setAutoRotate(0.0f, 0.0f);
            MotionEvent mEVent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.0f, 0.0f, 0);
            globeControl.onTouch(globeControl.getContentView(), mEVent);
        }
    }

    public synchronized void setDuration(double duration) {
        // Example: setDuration(3) stores 6.0, then rotation starts at once even if it was stopped.
        this.duration = 2 * duration;
        rotate();
    }

    private void setupLayer(String remoteCacheDirName, String providerUrl, String ext, int minZoom, int maxZoom) {
        mLayerTask = new Thread(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                // Holding the lock keeps removal of the old layer and addition of the new one
                // together for each call.
                synchronized (mLayerLock) {
                    if (mBaseLayer != null) {
                        globeControl.removeLayer(mBaseLayer);
                    }
                    File cacheDir = new File(activity.getCacheDir(), remoteCacheDirName);
                    // An existing directory is left in place, so each layer type gets the same
                    // cache folder every time.
                    cacheDir.mkdir();
                    final RemoteTileSource tileSource = new RemoteTileSource(globeControl, new RemoteTileInfo(providerUrl, ext, minZoom, maxZoom));
                    tileSource.setCacheDir(cacheDir);
                    final SphericalMercatorCoordSystem coordSystem = new SphericalMercatorCoordSystem();
                    mBaseLayer = new QuadImageTileLayer(globeControl, coordSystem, tileSource);
                    // Spherical Mercator stops short of the poles, so pole covering fills the gaps
                    // at top and bottom.
                    mBaseLayer.setCoverPoles(true);
                    globeControl.addLayer(mBaseLayer);
                }
            }
        });
        mLayerTask.start();
    }

    public void setupMarkers() {
        mMarkersTask = new Thread(() -> {
            ArrayList<Earthquake> earthquakeArrayList = StreamingService.getEarthquakes();
            // A null list leaves the current markers untouched.
            if (earthquakeArrayList != null) {
                if (globeControl != null && mMarkersComponentObject != null) {
                    globeControl.removeObject(mMarkersComponentObject, MaplyBaseController.ThreadMode.ThreadAny);
                }
                Context context = getContext();
                MarkerInfo markerInfo = new MarkerInfo();
                Point2d mSize = new Point2d(iconSize, iconSize);
                //region fill array
                int maxMarkers = mSharedPreferenceManager.getResultsLimit();
                List<ScreenMarker> markers = new ArrayList<>(earthquakeArrayList.size());
                // Capped by the results limit: with 800 earthquakes and a limit of 500, only the
                // first 500 become markers; one size object is shared by all.
                for (int i = 0; i < earthquakeArrayList.size() && i < maxMarkers; i++) {
                    ScreenMarker mMarker = new ScreenMarker();
                    mMarker.selectable = true;
                    mMarker.loc = Point2d.FromDegrees(earthquakeArrayList.get(i).getLon(), earthquakeArrayList.get(i).getLat());
                    mMarker.image = earthquakeArrayList.get(i).getMarkerIcon(context);
                    mMarker.size = mSize;
                    // The Earthquake is attached so userDidSelect can read its latitude and
                    // longitude.
                    mMarker.userObject = earthquakeArrayList.get(i);
                    markers.add(mMarker);
                }
                if (globeControl != null) {
                    mMarkersComponentObject = globeControl.addScreenMarkers(markers, markerInfo, MaplyBaseController.ThreadMode.ThreadAny);
                }
                //endregion
            }
        });
        mMarkersTask.start();
    }

    public void setupPlates() {
        mPlatesTask = new Thread(() -> {
            Context context = getContext();
            if (context != null) {
                // Draw the tectonic plates as vectors on the globe
                String geoJson = FileManager.readRawTextFile(context, R.raw.plates);
                VectorInfo info = new VectorInfo();
                info.setColor(ContextCompat.getColor(context, R.color.plates));
                info.setLineWidth(7f);
                VectorObject plates = new VectorObject();
                // Plates are added only if the raw GeoJSON parses; the handle is kept so
                // removePlates can take them off.
                if (plates.fromGeoJSON(geoJson)) {
                    mVectorPlates = globeControl.addVector(plates, info, MaplyBaseController.ThreadMode.ThreadAny);
                }
            }
        });
        mPlatesTask.start();
    }

    public void removePlates() {
        // Does nothing when no plates were added; the handle is cleared so a second call is also a
        // no-op.
        if (globeControl != null && mVectorPlates != null) {
            globeControl.removeObject(mVectorPlates, MaplyBaseController.ThreadMode.ThreadAny);
            mVectorPlates = null;
        }
    }
    //endregion

    //region Private methods
    private void moveCameraToUserLocation() {
        if (globeControl != null) {
            // Keeps the current camera height when one is known, otherwise flies out to
            // zoomOutLevel.
            if (globeControl.getPositionGeo() != null) {
                globeControl.animatePositionGeo(mUserMarker.loc.getX(), mUserMarker.loc.getY(), globeControl.getPositionGeo().getZ(), howLong);
            } else {
                globeControl.animatePositionGeo(mUserMarker.loc.getX(), mUserMarker.loc.getY(), zoomOutLevel, howLong);
            }
        }
    }
    //endregion

    //region Interfaces
    public interface OnMarkerSelectedListener {
        /**
         * selected is true with the StreamingService index when a marker is picked, and false with
         * index 0 when the selection is cleared.
         */
        void onMarkerSelected(boolean selected, int index);
    }
    //endregion
}
