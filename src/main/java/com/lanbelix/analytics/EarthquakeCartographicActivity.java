/*
 * Runs a map screen over a live list of earthquakes, with a bottom sheet that holds detail and
 * nearby fragments for the selected earthquake. Subclasses supply the map. onMarkerSelected swaps
 * in fresh fragments and shows the sheet collapsed, and as the sheet moves the bottom sheet
 * callback calls back into getStatusBarSize, onAdjustPadding and onPanelExpanded. Each new stream
 * result replaces the shared earthquakes list and may offer a snackbar; tapping it rereads the
 * intent extras and asks the subclass to redraw. onInitialiseView has to run before any marker
 * selection or sheet event, because it creates the BottomSheetBehavior and registers the callback.
 */
package com.lanbelix.analytics;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanbelix.DetailFragment;
import com.lanbelix.NearByFragment;
import com.lanbelix.R;
import com.lanbelix.common.core.DefaultLocalisableActivityCallback;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.EarthquakeStreamActivity;
import com.lanbelix.common.core.EarthquakeStreamService;
import com.lanbelix.common.core.WindowManager;

import java.util.ArrayList;

public abstract class EarthquakeCartographicActivity extends EarthquakeStreamActivity
        implements EarthquakeCartographicObserver, EarthquakeCartographicActivityBottomSheetCallbackObserver {

    /**
     * Distance in dp that subclasses shift their on-screen controls by when hiding them; it is
     * converted to pixels where it is used.
     */
    protected static final int CONTROLS_SHIFT_DP = 72;
    /**
     * Duration in milliseconds of each animation started by onAnimate.
     */
    protected static final int ANIMATION_DURATION = 500;

    /**
     * Working copy of the stream's earthquakes. onSessionResult replaces its contents in place, so
     * callers of getEarthquakes keep holding the same list object.
     */
    protected final ArrayList<EarthquakeModel> earthquakes;
    protected final EarthquakeCartographicActivityBottomSheetCallback bottomSheetCallback;

    protected BottomSheetBehavior<View> bottomSheetBehavior;

    protected DetailFragment detailFragment;
    protected NearByFragment nearByFragment;
    protected NestedScrollView nestedScrollView;
    protected ProgressBar progressBarView;

    /**
     * While true, the next stream result shows the new-data snackbar. It is cleared after every
     * result and set again only when the user taps the snackbar action.
     */
    protected boolean notifyStreamUpdate;
    /**
     * Status bar height in pixels, or -1 until getStatusBarSize first measures it.
     */
    protected int statusBarHeight;

    protected EarthquakeCartographicActivity() {
        // Seeds the list from the service's current earthquakes so that lookups work before the
        // first session result arrives.
        this.earthquakes = new ArrayList<>(EarthquakeStreamService.getEarthquakes());
        this.bottomSheetCallback = new EarthquakeCartographicActivityBottomSheetCallback(this);
        this.statusBarHeight = -1;
        this.notifyStreamUpdate = true;
    }

    protected abstract void onFeatureUpdate();

    protected abstract void onCreateItemView(@NonNull EarthquakeModel earthquakeModel);

    public ArrayList<EarthquakeModel> getEarthquakes() {
        return earthquakes;
    }

    /**
     * Scans the list in order, comparing ids with equals, and returns the first match. Returns
     * null when no earthquake has that id, including when the list is empty.
     */
    @Nullable
    public EarthquakeModel getEarthquakeFromId(@NonNull String earthquakeId) {
        for (EarthquakeModel item : getEarthquakes()) {
            if (earthquakeId.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The list is replaced before any snackbar logic, so the data is current even when no snackbar
     * appears. Example: two results arrive before any tap; the first shows one snackbar and the
     * second only updates the list.
     */
    @Override
    public void onSessionResult(@NonNull ArrayList<EarthquakeModel> earthquakes) {
        super.onSessionResult(earthquakes);
        this.earthquakes.clear();
        this.earthquakes.addAll(earthquakes);
        if (notifyStreamUpdate) {
            showSnackBar(R.string.new_data_available, R.string.show, v -> {
                // The tap re-arms the notice, rereads the launching intent and asks the subclass
                // to redraw its features from the updated list.
                notifyStreamUpdate = true;
                onDeserializeExtras();
                onFeatureUpdate();
            });
        }
        notifyStreamUpdate = false;
    }

    @Override
    public int getStatusBarSize() {
        // Measured on the first call and cached for later calls.
        if (statusBarHeight == -1) {
            statusBarHeight = WindowManager.getStatusBarHeight(this);
        }
        return statusBarHeight;
    }

    @Override
    public void onAdjustPadding(int left, int top, int right, int bottom) {
        nestedScrollView.setPadding(left, top, right, bottom);
    }

    /**
     * Both fragments must already exist; onMarkerSelected creates them before the sheet can be
     * shown.
     */
    @Override
    public void onPanelExpanded() {
        detailFragment.onInteractionsUpdate();
        nearByFragment.onNearByUpdate();
    }

    @Override
    public void onBackgroundTaskStarted() {
        if (progressBarView != null) {
            progressBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackgroundTaskCompleted() {
        if (progressBarView != null) {
            progressBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Fresh fragments for the chosen earthquake replace any earlier pair. commitAllowingStateLoss
     * lets this run even after state has been saved, with the risk that the change is lost if the
     * activity is restored.
     */
    @Override
    public void onMarkerSelected(@NonNull EarthquakeModel earthquakeModel) {
        detailFragment = DetailFragment.newInstance(earthquakeModel);
        nearByFragment = NearByFragment.newInstance(earthquakeModel);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.earthquakeDetailFragmentView, detailFragment)
                .replace(R.id.earthquakeNearByFragmentView, nearByFragment)
                .commitAllowingStateLoss();
        // Collapsing shows the sheet in its peeked state. resetState makes the next full expansion
        // call onPanelExpanded again, this time for the new earthquake.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetCallback.resetState();
    }

    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState) {
        nestedScrollView = findViewById(R.id.earthquakeLayout);
        progressBarView = findViewById(R.id.progressBarView);
        bottomSheetBehavior = BottomSheetBehavior.from(nestedScrollView);
        // The sheet starts hidden and stays hidden until a marker is selected.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onDeserializeExtras();
    }

    /**
     * Reads the intent that started the activity. If the intent carries an earthquake, it goes to
     * onCreateItemView. A view action or the open-earthquake action without a readable earthquake
     * only shows the unsupported-link notice. Any other intent does nothing.
     */
    protected void onDeserializeExtras() {
        Intent intent = getIntent();
        String action = intent.getAction();
        EarthquakeModel earthquakeModel = EarthquakeModel.fromIntent(intent);
        if (earthquakeModel != null) {
            onCreateItemView(earthquakeModel);
        } else if (Intent.ACTION_VIEW.equals(action)
                || "com.example.earthquake.ACTION_OPEN_EARTHQUAKE".equals(action)) {
            showSnackBar(R.string.unsupported_link);
        }
    }

    @Override
    protected void onNightModeEnabled() {
        super.onNightModeEnabled();
        setTheme(R.style.ThemeMapDark);
    }

    /**
     * Sends location updates to the detail fragment, when one exists, after the default handling.
     */
    @Override
    protected DefaultLocalisableActivityCallback onCreateLocationProviderCallback() {
        return new DefaultLocalisableActivityCallback() {
            @Override
            protected void onLocationUpdate(@Nullable Location location) {
                super.onLocationUpdate(location);
                if (detailFragment != null) {
                    detailFragment.onLocationUpdate(location);
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the panels were filled before the activity stopped, they are refilled so that their
        // content is current; otherwise nothing happens until the first expansion.
        bottomSheetCallback.onUpdateExtras();
    }

    /**
     * Moves the view to the given absolute translation over ANIMATION_DURATION, using a hardware
     * layer. The listener makes the view visible at the start and, for an exit, hides it at the
     * end.
     */
    protected void onAnimate(@NonNull View view, float translationX, float translationY,
                             @NonNull Interpolator interpolator, boolean isExit) {
        ViewCompat.animate(view).translationX(translationX).translationY(translationY)
                .withLayer()
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(interpolator)
                .setListener(new GlobeActivityViewPropertyAnimatorObserver(view, isExit)).start();
    }
}
