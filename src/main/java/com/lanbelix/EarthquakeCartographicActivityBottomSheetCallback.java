package com.lanbelix;

import android.util.Log;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * {@link BottomSheetBehavior.BottomSheetCallback} implementation specific to the classes extending
 * {@link EarthquakeCartographicActivity}.
 */
public final class EarthquakeCartographicActivityBottomSheetCallback extends
        BottomSheetBehavior.BottomSheetCallback {
    /**
     * hasExtras is true from onExtraRequest until onStateReset or onRecreateExpanded. state is the
     * last known sheet state and starts at 0 until set.
     */
    private final EarthquakeCartographicActivity earthquakeCartographicActivity;
    private boolean hasExtras = false;
    private int state;

    /**
     * Initialises an instance of this class.
     *
     * @param earthquakeCartographicActivity The earthquake cartographic activity.
     */
    public EarthquakeCartographicActivityBottomSheetCallback(
            final EarthquakeCartographicActivity earthquakeCartographicActivity) {
        this.earthquakeCartographicActivity = earthquakeCartographicActivity;
    }

    /**
     * Sets the state internally.
     *
     * @param state the state.
     */
    public void setState(final int state) {
        this.state = state;
    }

    @Override
    public void onStateChanged(final View view, final int state) {
        Log.d("ECABSCallback", "onStateChanged...");

        // cache the state internally
        this.state = state;

        // request the extras once the panel gets expanded
        if (!hasExtras && isExpanded()) {
            onExtraRequest();
        }

        // Expanded is handled above. Dragging and settling notify nothing.
        if (state == BottomSheetBehavior.STATE_HIDDEN) {
            earthquakeCartographicActivity.onPanelHide();
        } else if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            earthquakeCartographicActivity.onPanelCollapse();
        }
    }

    @Override
    public void onSlide(final View view, final float slideOffset) {
        // determine the size of the status bar
        final int statusBarSize = earthquakeCartographicActivity.getStatusBarSize();

        // slide to the top
        final int nestedScrollViewPaddingTop =
                Math.round(slideOffset * statusBarSize);

        // update the padding on the top
        earthquakeCartographicActivity.onPanelAdjust(0, nestedScrollViewPaddingTop, 0, 0);
    }

    /**
     * Checks if the panel is currently expanded.
     *
     * @return true if expanded, false otherwise.
     */
    public boolean isExpanded() {
        return state == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Requests the expanded layout, usually called when expanding the bottom panel.
     */
    public void onExtraRequest() {
        Log.d("ECABSCallback", "onExtraRequest...");
        earthquakeCartographicActivity.onPanelExpand();
        // The flag is set only after onPanelExpand has run.
        hasExtras = true;
    }

    /**
     * Repeats the extras request if the extras have already been requested.
     */
    public void onExtraUpdate() {
        Log.d("ECABSCallback", "onExtraUpdate...");

        if (hasExtras) {
            onExtraRequest();
        }
    }

    /**
     * Clears that extras request. Usually called when the fragment has been updated.
     */
    public void onStateReset() {
        Log.d("ECABSCallback", "onStateReset...");
        hasExtras = false;
    }

    /**
     * Recreates the expanded bottom sheet, e.g. when the item changes while the panel is
     * expanded.
     */
    public void onRecreateExpanded() {
        Log.d("ECABSCallback", "onRecreateExpanded...");
        hasExtras = false;
        // Neither method reads the view, so null is passed. Clearing hasExtras first makes
        // onStateChanged call onExtraRequest.
        onSlide(null, 1.0f);
        onStateChanged(null, BottomSheetBehavior.STATE_EXPANDED);
    }
}
