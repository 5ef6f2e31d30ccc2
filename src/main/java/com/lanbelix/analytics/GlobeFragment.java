/*
 * Hosts the 3D earthquake globe: it configures the controller once it starts, loads a base-map
 * tile set and the overlay layers enabled in preferences, and reacts to taps, selections and long
 * presses. Each layer is built by a background task that this class starts and tracks in
 * globeFragmentTasks, and that task calls back through the observer interfaces. The started
 * callback clears the old layer and tells the activity that work began. The completed callback
 * adds the new map objects and reports completion once no tracked task is still alive. The
 * component objects kept in fields are the handles used later to remove each layer or marker, and
 * the hosting activity must implement EarthquakeCartographicObserver because it is cast to that
 * type for every notification.
 */
package com.lanbelix.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.view.MotionEvent;

import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.GlobeController;
import com.mousebird.maply.GlobeMapFragment;
import com.mousebird.maply.GlobeView;
import com.mousebird.maply.MarkerInfo;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.Point3d;
import com.mousebird.maply.QuadImageLoader;
import com.mousebird.maply.RemoteTileInfoNew;
import com.mousebird.maply.RenderController;
import com.mousebird.maply.RenderControllerInterface;
import com.mousebird.maply.SamplingParams;
import com.mousebird.maply.ScreenMarker;
import com.mousebird.maply.SelectedObject;
import com.mousebird.maply.VectorInfo;
import com.mousebird.maply.VectorObject;
import com.lanbelix.R;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.EnvironmentContext;
import com.lanbelix.common.core.ResourceManager;
import com.lanbelix.common.core.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Acts as its own gesture delegate and as the observer for the speed dialog and for all five kinds
 * of background task.
 */
public class GlobeFragment extends GlobeMapFragment implements GlobeController.GestureDelegate,
        GlobeSpeedDialogObserver, GlobeFragmentTileTaskObserver,
        GlobeFragmentMarkerTaskObserver, GlobeFragmentCountTaskObserver,
        GlobeFragmentIntensityTaskObserver, GlobeFragmentPlateTaskObserver {

    /**
     * Passed to setSubdivEps for every vector layer; it is the tolerance the library uses when it
     * subdivides long edges so they follow the curved surface.
     */
    protected final static double SUBDIVISION_EPSILON = 0.1;

    /**
     * Camera heights for animatePositionGeo: ZOOM_IN_LEVEL flies close to a selected marker, and
     * ZOOM_OUT_LEVEL is used for long presses and whenever the current height is unknown.
     */
    protected final static double ZOOM_IN_LEVEL = 0.0002;
    protected final static double ZOOM_OUT_LEVEL = 1.0;

    /**
     * Height limits handed to setZoomLimits in controlHasStarted; both zoom levels above fall
     * inside them (0.0002 is above 0.00001 and 1.0 is below 1.3).
     */
    protected final static double MIN_ZOOM = 0.00001;
    protected final static double MAX_ZOOM = 1.3;

    /**
     * Count and intensity outlines are drawn as filled polygons rather than as bare lines.
     */
    protected final static boolean FILLED = true;

    /**
     * Length of every camera animation, passed as the last argument of each animatePositionGeo
     * call.
     */
    protected final static double HOW_LONG = 0.5;

    /**
     * Codes that onTileSetSelected maps to a tile builder; the code used at start-up is read from
     * GlobeActivity.tileSetCode.
     */
    public final static int TILESET_CODE_MAPBOX = 0;
    public final static int TILESET_CODE_TERRAIN = 1;
    public final static int TILESET_CODE_TONER = 2;
    public final static int TILESET_CODE_TONER_LITE = 3;
    public final static int TILESET_CODE_WATER_COLOR = 4;
    public final static int TILESET_CODE_WIKIMEDIA = 5;
    public final static int TILESET_CODE_OPEN_TOPO = 6;
    public final static int TILESET_CODE_BING_LITE = 7;
    public final static int TILESET_CODE_BONER = 8;
    public final static int TILESET_CODE_HOT = 9;
    public final static int TILESET_CODE_CARTO_DARK = 10;
    public final static int TILESET_CODE_CARTO_LIGHT = 11;

    /**
     * Fade applied to the bulk earthquake marker layer and to every vector layer as it is added;
     * the selection and user markers get no fade.
     */
    protected final static double FADE_TIME = 0.5;

    /**
     * Saved in onAttach and used by runOnUiThread and by the observer casts in the task callbacks.
     */
    protected Activity activity;

    /**
     * Handles for the selection highlight, the user's position marker and the single object that
     * holds all earthquake markers; each one is removed through the controller before it is
     * replaced.
     */
    protected ComponentObject selectorComponentObject;
    protected ComponentObject userComponentObject;
    protected ComponentObject markersComponentObject;

    /**
     * Kept so that onMoveCameraToSelf can fly to the last reported position; it stays null until
     * the first location update.
     */
    protected ScreenMarker userScreenMarker;

    /**
     * Value handed to setAutoRotate by onRotate; onSpeedChanged sets it to twice the chosen speed.
     */
    protected double duration = 9;

    /**
     * Screen size of the marker icons. onAttach replaces it with the stored preference, so the 30
     * applies only before attach.
     */
    protected int iconSize = 30;

    protected SharedPreferences sharedPreferences;
    /**
     * Current tile loader. onTileTaskStarted shuts it down and onTileTaskCompleted replaces it, so
     * only the latest tile set keeps loading.
     */
    protected QuadImageLoader quadImageLoader;

    /**
     * Every task this fragment has started; hasTaskRunning and onTaskCompleted scan it, and
     * onDestroyView interrupts its tasks. Nothing in this class removes entries, so finished tasks
     * stay in the set and simply report that they are not alive.
     */
    protected final HashSet<GlobeFragmentTask> globeFragmentTasks =
            new HashSet<>();
    /**
     * Per-layer handles, one for each added vector, so a layer can be removed with one
     * removeObjects call and then cleared before it is rebuilt.
     */
    protected final ArrayList<ComponentObject> plateComponentObjects =
            new ArrayList<>();
    protected final ArrayList<ComponentObject> countComponentObjects =
            new ArrayList<>();
    protected final ArrayList<ComponentObject> intensityComponentObjects =
            new ArrayList<>();

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Returns false when the controller has not been created yet, so onToggleRotation goes to
     * onRotate in that case, and onRotate does nothing without a controller. A missing globe view
     * counts as not rotating.
     */
    public boolean isNotRotating() {
        if (globeControl == null) {
            return false;
        }
        GlobeView globeView = globeControl.getGlobeView();
        return globeView == null || !globeView.isAnimating();
    }

    /**
     * True as soon as any tracked task's thread is still alive.
     */
    public boolean hasTaskRunning() {
        for (final GlobeFragmentTask globeFragmentTask : globeFragmentTasks) {
            if (globeFragmentTask.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets tasks post their callbacks to the UI thread through the attached activity, so it must
     * only be called after onAttach has set activity.
     */
    public void runOnUiThread(final Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Preferences are read here because the context first becomes available at attach time;
     * iconSize has to be set before any marker is built.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        activity = (Activity) context;

        sharedPreferences =
                new SharedPreferences(context);
        iconSize =
                sharedPreferences.getGlobeMarkerSize();
    }

    @Override
    protected MapDisplayType chooseDisplayType() {
        return MapDisplayType.Globe;
    }

    /**
     * Runs once the library has created globeControl. The gesture wiring, the zoom limits and the
     * loading of tiles and layers wait until then because each of them uses the controller.
     */
    @Override
    protected void controlHasStarted() {
        globeControl.gestureDelegate = this;
        globeControl.setAllowTilt(true);
        globeControl.setKeepNorthUp(true);
        globeControl.setZoomLimits(MIN_ZOOM, MAX_ZOOM);
        onTileSetSelected(GlobeActivity.tileSetCode);
        onActivateLayers();
    }

    /**
     * Stops rotation and interrupts the tasks before super.onDestroyView, while globeControl and
     * its content view are still in place.
     */
    @Override
    public void onDestroyView() {
        onStopRotation();

        for (final GlobeFragmentTask globeFragmentTask : globeFragmentTasks) {
            globeFragmentTask.interrupt();
        }

        super.onDestroyView();
    }

    /**
     * Handles only a ScreenMarker pick. It removes the previous highlight, draws a marker with the
     * selected icon at the same spot, flies the camera in to ZOOM_IN_LEVEL and passes the marker's
     * userObject to the activity. An empty array or any other kind of selection does nothing
     * beyond the superclass call.
     */
    @Override
    public void userDidSelect(GlobeController globeController,
                              SelectedObject[] selObjs, Point2d loc, Point2d screenLoc) {
        super.userDidSelect(globeController, selObjs, loc, screenLoc);

        if (selObjs.length != 0 &&
                selObjs[0] != null &&
                selObjs[0].selObj != null &&
                selObjs[0].selObj instanceof ScreenMarker) {

            globeController.removeObject(selectorComponentObject, RenderControllerInterface.ThreadMode.ThreadAny);

            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_selected);
            final ScreenMarker oldScreenMarker = (ScreenMarker) selObjs[0].selObj;

            // A separate marker is laid over the picked one instead of changing it, so removing
            // selectorComponentObject restores the plain look.
            final ScreenMarker screenMarker = new ScreenMarker();
            screenMarker.loc = oldScreenMarker.loc;
            screenMarker.image = bitmap;
            screenMarker.size = new Point2d(iconSize, iconSize);

            selectorComponentObject = globeController.addScreenMarker(screenMarker, new MarkerInfo(), RenderControllerInterface.ThreadMode.ThreadAny);

            globeController.animatePositionGeo(oldScreenMarker.loc.getX(), oldScreenMarker.loc.getY(), ZOOM_IN_LEVEL, HOW_LONG);

            // The cast requires the picked marker's userObject to be an EarthquakeModel or null;
            // anything else throws ClassCastException.
            final EarthquakeModel earthquakeModel =
                    (EarthquakeModel) oldScreenMarker.userObject;
            ((EarthquakeCartographicObserver) getActivity()).onMarkerSelected(earthquakeModel);
        }
    }

    /**
     * A tap on the globe clears the selection highlight and asks the activity to toggle its
     * controls.
     */
    @Override
    public void userDidTap(GlobeController globeController, Point2d loc, Point2d screenLoc) {
        super.userDidTap(globeController, loc, screenLoc);

        globeController.removeObject(selectorComponentObject, RenderControllerInterface.ThreadMode.ThreadAny);
        selectorComponentObject = null;

        final EarthquakeCartographicObserver earthquakeCartographicObserver =
                (EarthquakeCartographicObserver) getActivity();
        earthquakeCartographicObserver.onToggleControls();
    }

    /**
     * Taps off the globe also remove the highlight and toggle the activity's controls.
     */
    @Override
    public void userDidTapOutside(GlobeController globeController, Point2d screenLoc) {
        super.userDidTapOutside(globeController, screenLoc);

        globeController.removeObject(selectorComponentObject, RenderControllerInterface.ThreadMode.ThreadAny);

        final EarthquakeCartographicObserver earthquakeCartographicObserver =
                (EarthquakeCartographicObserver) getActivity();
        earthquakeCartographicObserver.onToggleControls();
    }

    /**
     * A long press flies the camera to the pressed point and back out to ZOOM_OUT_LEVEL.
     */
    @Override
    public void userDidLongPress(GlobeController globeController, SelectedObject[] selObjs, Point2d loc, Point2d screenLoc) {
        super.userDidLongPress(globeController, selObjs, loc, screenLoc);

        globeController.animatePositionGeo(loc.getX(), loc.getY(), ZOOM_OUT_LEVEL, HOW_LONG);
    }

    /**
     * Shuts down the old loader before the tile task prepares the new one, so the old tiles stop
     * loading while the new set is set up.
     */
    @Override
    public void onTileTaskStarted() {
        ((EarthquakeCartographicObserver)
                activity).onBackgroundTaskStarted();

        if (quadImageLoader != null) {
            quadImageLoader.shutdown();
        }
    }

    /**
     * Builds the loader from the task's result. The 565 image format stores 16 bits per pixel,
     * half the memory of a 32-bit format.
     */
    @Override
    public void onTileTaskCompleted(RemoteTileInfoNew remoteTileInfoNew, SamplingParams samplingParams) {
        quadImageLoader = new QuadImageLoader(samplingParams, remoteTileInfoNew, globeControl);
        quadImageLoader.setImageFormat(RenderController.ImageFormat.MaplyImageUShort565);
        onTaskCompleted();
    }

    /**
     * Clears the old markers before the new ones are built, so a rerun replaces the layer instead
     * of stacking a second one on top.
     */
    @Override
    public void onMarkerTaskStarted() {
        ((EarthquakeCartographicObserver)
                activity).onBackgroundTaskStarted();

        onRemoveMarkers();
    }

    /**
     * Adds all markers in one call under one component object, which is what lets onRemoveMarkers
     * drop them together.
     */
    @Override
    public void onMarkerTaskCompleted(ArrayList<ScreenMarker> screenMarkers) {
        MarkerInfo markerInfo = new MarkerInfo();
        markerInfo.setFade(FADE_TIME);
        markersComponentObject =
            globeControl.addScreenMarkers(screenMarkers, markerInfo, RenderControllerInterface.ThreadMode.ThreadAny);
        onTaskCompleted();
    }

    /**
     * Removes the previous count layer before the new counts arrive.
     */
    @Override
    public void onCountTaskStarted(String attributeName) {
        ((EarthquakeCartographicObserver)
                activity).onBackgroundTaskStarted();

        onRemoveCount();
    }

    /**
     * Adds each outline as its own filled vector, colored by its earthquake count. The count task
     * puts a key in regionMap for every outline's attribute value, so the lookup in getRegionColor
     * finds each code.
     */
    @Override
    public void onCountTaskCompleted(VectorObject object, HashMap<String, Integer> regionMap, String attributeName) {
        for (final VectorObject outline : object) {
            final String countryCode = outline.getAttributes().getString(attributeName);
            final VectorInfo vectorInfo = new VectorInfo();
            vectorInfo.setColor(getRegionColor(regionMap, countryCode));
            vectorInfo.setFilled(FILLED);
            vectorInfo.setFade(FADE_TIME);
            vectorInfo.setSubdivEps(SUBDIVISION_EPSILON);
            final ComponentObject countComponentObject =
                    globeControl.addVector(outline, vectorInfo, RenderControllerInterface.ThreadMode.ThreadAny);
            countComponentObjects.add(countComponentObject);
        }

        onTaskCompleted();
    }

    /**
     * Removes the previous intensity layer before the new values arrive.
     */
    @Override
    public void onIntensityTaskStarted(String attributeName) {
        ((EarthquakeCartographicObserver)
                activity).onBackgroundTaskStarted();

        onRemoveIntensity();
    }

    /**
     * Colors each outline by its intensity value divided by its earthquake count; the intensity
     * task builds both maps using the same attribute.
     */
    @Override
    public void onIntensityTaskCompleted(
            VectorObject object, HashMap<String, Double> intensityPerRegionMap,
            HashMap<String, Integer> countPerRegionMap, String attributeName) {
        for (final VectorObject outline : object) {
            final String countryCode = outline.getAttributes().getString(attributeName);
            final VectorInfo vectorInfo = new VectorInfo();
            vectorInfo.setColor(getRegionColor(intensityPerRegionMap, countPerRegionMap, countryCode));
            vectorInfo.setFilled(FILLED);
            vectorInfo.setFade(FADE_TIME);
            vectorInfo.setSubdivEps(SUBDIVISION_EPSILON);
            final ComponentObject intensityComponentObject =
                    globeControl.addVector(outline, vectorInfo, RenderControllerInterface.ThreadMode.ThreadAny);
            intensityComponentObjects.add(intensityComponentObject);
        }

        onTaskCompleted();
    }

    @Override
    public void onPlateTaskStarted() {
        ((EarthquakeCartographicObserver)
                activity).onBackgroundTaskStarted();

        onRemovePlates();
    }

    @Override
    public void onPlateTaskCompleted(VectorObject object) {
        final VectorInfo vectorInfo = new VectorInfo();
        vectorInfo.setColor(Color.argb(255, 255, 0, 0));
        vectorInfo.setLineWidth(7);
        vectorInfo.setFade(FADE_TIME);
        vectorInfo.setSubdivEps(SUBDIVISION_EPSILON);

        for (final VectorObject boundary : object) {
            final ComponentObject plateComponentObject =
                    globeControl.addVector(boundary, vectorInfo, RenderControllerInterface.ThreadMode.ThreadAny);
            plateComponentObjects.add(plateComponentObject);
        }

        onTaskCompleted();
    }

    /**
     * Example: a speed of 5 sets duration to 10, then onRotate applies it. Because onRotate always
     * enables auto-rotation, a speed change also restarts rotation if it was stopped.
     */
    @Override
    public void onSpeedChanged(int speed) {
        duration = speed * 2;
        onRotate();
    }

    /**
     * Starts one background task for each layer enabled in preferences. The country and region
     * variants differ only in the GeoJSON resource and in the attribute that keys each outline,
     * and both variants may run together.
     */
    public void onActivateLayers() {
        final SharedPreferences sharedPreferences =
                getSharedPreferences();
        if (sharedPreferences.isShowMarkersEnabled()) {
            onCreateMarkers();
        }
        if (sharedPreferences.isShowPlatesEnabled()) {
            onCreatePlates();
        }
        if (sharedPreferences.isShowCountryCountEnabled()) {
            onCreateCount(R.raw.countries, "ISO_A3");
        }
        if (sharedPreferences.isShowRegionCountEnabled()) {
            onCreateCount(R.raw.regions, "id");
        }
        if (sharedPreferences.isShowCountryIntensityEnabled()) {
            onCreateIntensity(R.raw.countries, "ISO_A3");
        }
        if (sharedPreferences.isShowRegionIntensityEnabled()) {
            onCreateIntensity(R.raw.regions, "id");
        }
    }

    /**
     * Maps a tile-set code to its builder, then starts the tile task and tracks it.
     */
    public void onTileSetSelected(int tileSetCode) {

        GlobeFragmentTileTask.Builder builder;
        switch (tileSetCode) {
            // The default label shares the TILESET_CODE_BING_LITE branch, so an unknown code falls
            // back to that tile set instead of leaving builder unset.
            default:
            case TILESET_CODE_BING_LITE:
                builder = onBingLiteItemSelected();
                break;
            case TILESET_CODE_BONER:
                builder = onBonerItemSelected();
                break;
            case TILESET_CODE_HOT:
                builder = onHotItemSelected();
                break;
            case TILESET_CODE_TERRAIN:
                builder = onTerrainItemSelected();
                break;
            case TILESET_CODE_TONER:
                builder = onTonerItemSelected();
                break;
            case TILESET_CODE_TONER_LITE:
                builder = onTonerLiteItemSelected();
                break;
            case TILESET_CODE_WATER_COLOR:
                builder = onWaterColorItemSelected();
                break;
            case TILESET_CODE_WIKIMEDIA:
                builder = onWikimediaItemSelected();
                break;
            case TILESET_CODE_OPEN_TOPO:
                builder = onOpenTopoItemSelected();
                break;
            case TILESET_CODE_CARTO_DARK:
                builder = onCartoDarkItemSelected();
                break;
            case TILESET_CODE_CARTO_LIGHT:
                builder = onLightAllItemSelected();
                break;
            case TILESET_CODE_MAPBOX:
                builder = onMapboxItemSelected();
                break;
        }

            GlobeFragmentTileTask tileTask = builder.build();
            tileTask.start();
            globeFragmentTasks.add(tileTask);
    }

    /**
     * Ignored until the controller exists. Otherwise it replaces the user marker with one at the
     * new fix; Point2d.FromDegrees takes longitude first and converts the degrees to radians for
     * the controller.
     */
    public void onSelfLocationUpdate(Location location) {
        if (globeControl == null) {
            return;
        }

        globeControl.removeObject(userComponentObject, RenderControllerInterface.ThreadMode.ThreadAny);

        userScreenMarker = new ScreenMarker();
        userScreenMarker.loc = Point2d.FromDegrees(location.getLongitude(), location.getLatitude());
        userScreenMarker.image =
                ResourceManager
                        .getBitmapFromVectorDrawable(getContext(), R.drawable.ic_baseline_person_pin_24);
        userScreenMarker.size = new Point2d(iconSize, iconSize);
        userComponentObject = globeControl.addScreenMarker(userScreenMarker, new MarkerInfo(), RenderControllerInterface.ThreadMode.ThreadAny);
    }

    public void onToggleRotation() {
        if (isNotRotating()) {
            onRotate();
        } else {
            onStopRotation();
        }
    }

    /**
     * Marker, plate, count and intensity layers all follow the same pattern: build the task with
     * this fragment as observer, start it, then track it.
     */
    public void onCreateMarkers() {
        GlobeFragmentMarkerTask globeFragmentMarkerTask =
                new GlobeFragmentMarkerTask(this);
        globeFragmentMarkerTask.start();
        globeFragmentTasks.add(globeFragmentMarkerTask);
    }

    /**
     * Setting the handle to null turns a second call into a no-op.
     */
    public void onRemoveMarkers() {
        if (globeControl != null &&
                markersComponentObject != null) {
            globeControl.removeObject(markersComponentObject, RenderControllerInterface.ThreadMode.ThreadAny);
            markersComponentObject = null;
        }
    }

    public void onCreatePlates() {
        GlobeFragmentPlateTask globeFragmentPlateTask =
                new GlobeFragmentPlateTask(this);
        globeFragmentPlateTask.start();
        globeFragmentTasks.add(globeFragmentPlateTask);
    }

    /**
     * Removes every plate vector and empties the list, so the next plate task starts from an empty
     * layer.
     */
    public void onRemovePlates() {
        if (globeControl != null &&
                plateComponentObjects != null) {
            globeControl.removeObjects(plateComponentObjects, RenderControllerInterface.ThreadMode.ThreadAny);
            plateComponentObjects.clear();
        }
    }

    /**
     * rawResource names the GeoJSON file and attributeName names the property used as each
     * outline's key; each call starts a new task.
     */
    public void onCreateCount(int rawResource, String attributeName) {
        GlobeFragmentCountTask globeFragmentCountTask =
                new GlobeFragmentCountTask(this, rawResource, attributeName);
        globeFragmentCountTask.start();
        globeFragmentTasks.add(globeFragmentCountTask);
    }

    public void onRemoveCount() {
        if (globeControl != null &&
                countComponentObjects != null) {
            globeControl.removeObjects(countComponentObjects, RenderControllerInterface.ThreadMode.ThreadAny);
            countComponentObjects.clear();
        }
    }

    public void onCreateIntensity(int rawResource, String attributeName) {
        GlobeFragmentIntensityTask globeFragmentIntensityTask =
                new GlobeFragmentIntensityTask(this, rawResource, attributeName);
        globeFragmentIntensityTask.start();
        globeFragmentTasks.add(globeFragmentIntensityTask);
    }

    public void onRemoveIntensity() {
        if (globeControl != null &&
                intensityComponentObjects != null) {
            globeControl.removeObjects(intensityComponentObjects, RenderControllerInterface.ThreadMode.ThreadAny);
            intensityComponentObjects.clear();
        }
    }

    /**
     * Called at the end of each completed callback. It reports to the activity only when no
     * tracked task is alive, so completion is signalled once the whole batch has finished.
     */
    protected void onTaskCompleted() {
        for (final GlobeFragmentTask globeFragmentTask : globeFragmentTasks) {
            if (globeFragmentTask.isAlive()) {
                return;
            }
        }

        ((EarthquakeCartographicObserver) activity)
                .onBackgroundTaskCompleted();
    }

    /**
     * Passes 0 as the first argument and duration as the second to setAutoRotate. It is skipped
     * until the controller and its content view exist.
     */
    protected void onRotate() {
        if (globeControl != null &&
                globeControl.getContentView() != null) {
            globeControl.setAutoRotate(0f, (float) duration);
            // Synthetic move event so the controller picks up the new rotation setting
            globeControl.onTouch(
                    globeControl.getContentView(),
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        }
    }

    /**
     * Zero for both arguments turns auto-rotation off; the same synthetic move event then makes
     * the change take effect.
     */
    protected void onStopRotation() {
        if (globeControl != null &&
                globeControl.getContentView() != null) {
            globeControl.setAutoRotate(0f, 0f);
            globeControl.onTouch(
                    globeControl.getContentView(),
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        }
    }

    /**
     * Keeps the current camera height (the z of getPositionGeo), so the move is a pan without a
     * change of zoom. It falls back to ZOOM_OUT_LEVEL when no position is available.
     */
    protected void onMoveCamera(final Point2d point2D) {
        if (globeControl == null) {
            return;
        }

        final Point3d currentZoom = globeControl.getPositionGeo();
        if (currentZoom != null) {
            globeControl.animatePositionGeo(
                    point2D.getX(), point2D.getY(), currentZoom.getZ(), HOW_LONG);
        } else {
            globeControl.animatePositionGeo(
                    point2D.getX(), point2D.getY(), ZOOM_OUT_LEVEL, HOW_LONG);
        }
    }

    /**
     * Does nothing until onSelfLocationUpdate has set a position.
     */
    protected void onMoveCameraToSelf() {
        if (userScreenMarker != null) {
            onMoveCamera(userScreenMarker.loc);
        }
    }

    /**
     * The red channel grows by 10 per earthquake and is capped at 255, with alpha 128 for half
     * transparency. Example: 12 quakes give red 120, while 30 give 300, which is capped to 255.
     * countryCode must be a key in regionMap.
     */
    protected int getRegionColor(final HashMap<String, Integer> regionMap, final String countryCode) {
        final int count = regionMap.get(countryCode);
        final int intensity =
                Math.min(
                        count * 10, 255);
        return Color.argb(128, intensity, 0, 0);
    }

    /**
     * The red channel is the intensity value divided by the count, times 30, capped at 255.
     * Example: 6.0 over 3 quakes gives 2.0 × 30 = 60, while 45.0 over 3 gives 450, which is capped
     * to 255. The division is done in double, so a zero count yields infinity or NaN instead of
     * throwing; the int cast turns these into Integer.MAX_VALUE (then 255) or 0.
     */
    protected int getRegionColor(final HashMap<String, Double> intensityPerRegionMap,
                               final HashMap<String, Integer> countPerRegionMap,
                               final String countryCode) {
        final int intensity =
                Math.min(
                        (int) (intensityPerRegionMap.get(countryCode) /
                                countPerRegionMap.get(countryCode) * 30), 255);
        return Color.argb(128, intensity, 0, 0);
    }

    /**
     * Each tile builder sets a host, a resource path, a file extension and a local cache
     * directory; this one also caps zoom with maxZoomIn(19).
     */
    protected GlobeFragmentTileTask.Builder onBingLiteItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://stamen-tiles.a.ssl.fastly.net")
                .resource("bing-lite")
                .extension("jpg")
                .cacheDirectory(".bing")
                .maxZoomIn(19);
    }

    protected GlobeFragmentTileTask.Builder onBonerItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://stamen-tiles.a.ssl.fastly.net")
                .resource("boner")
                .extension("jpg")
                .cacheDirectory(".boner");
    }

    /**
     * The extension carries the access token from EnvironmentContext as a query parameter after
     * the file type; zoom is capped at 16.
     */
    protected GlobeFragmentTileTask.Builder onMapboxItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
            .host("https://a.tiles.mapbox.com")
            .resource("v4/mapbox.satellite")
            .extension(String.format("png?access_token=%s", EnvironmentContext.getMapBoxApiKey()))
            .cacheDirectory(".mapbox")
            .maxZoomIn(16);
    }

    protected GlobeFragmentTileTask.Builder onTerrainItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://stamen-tiles.a.ssl.fastly.net")
                .resource("terrain")
                .extension("png")
                .cacheDirectory(".stamen_terrain");
    }

    protected GlobeFragmentTileTask.Builder onTonerItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://stamen-tiles.a.ssl.fastly.net")
                .resource("toner")
                .extension("png")
                .cacheDirectory(".stamen_toner");
    }

    protected GlobeFragmentTileTask.Builder onTonerLiteItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://stamen-tiles.a.ssl.fastly.net")
                .resource("toner-lite")
                .extension("png")
                .cacheDirectory(".stamen_toner_lite");
    }

    protected GlobeFragmentTileTask.Builder onWaterColorItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://stamen-tiles.a.ssl.fastly.net")
                .resource("watercolor")
                .extension("png")
                .cacheDirectory(".stamen_watercolor");
    }

    protected GlobeFragmentTileTask.Builder onWikimediaItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://maps.wikimedia.org")
                .resource("osm-intl")
                .extension("png")
                .cacheDirectory(".wikimedia");
    }

    /**
     * Unlike the other builders, this one sets no resource.
     */
    protected GlobeFragmentTileTask.Builder onOpenTopoItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://a.tile.opentopomap.org")
                .extension("png")
                .cacheDirectory(".open_topo");
    }

    protected GlobeFragmentTileTask.Builder onHotItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://a.tile.openstreetmap.fr")
                .resource("hot")
                .extension("png")
                .cacheDirectory(".hot");
    }

    protected GlobeFragmentTileTask.Builder onCartoDarkItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://cartodb-basemaps-a.global.ssl.fastly.net")
                .resource("dark_all")
                .extension("png")
                .cacheDirectory(".carto_dark");
    }

    protected GlobeFragmentTileTask.Builder onLightAllItemSelected() {
        return new GlobeFragmentTileTask.Builder(this)
                .host("https://cartodb-basemaps-a.global.ssl.fastly.net")
                .resource("light_all")
                .extension("png")
                .cacheDirectory(".carto_light");
    }
}
