/*
 * Tracks the bottom sheet's state for the activity that owns it. On the first full expansion after
 * each reset, it asks that activity to fill its panels, and while the sheet slides it pushes a top
 * padding derived from the status bar height. The activity passed in must also implement
 * EarthquakeCartographicActivityBottomSheetCallbackObserver, because onSlide and onRequestExtras
 * cast it to that type.
 */
package com.lanbelix.analytics;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.WindowManager;

public class EarthquakeCartographicActivityBottomSheetCallback extends
        BottomSheetBehavior.BottomSheetCallback {

    protected final AppActivity appActivity;

    /**
     * True once the panels have been filled for the current selection; resetState clears it.
     */
    protected boolean hasExtras;
    protected int state;

    public EarthquakeCartographicActivityBottomSheetCallback(@NonNull AppActivity appActivity) {
        this.hasExtras = false;
        this.appActivity = appActivity;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        this.state = newState;
        if (!hasExtras && isExpanded()) {
            onRequestExtras();
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        EarthquakeCartographicActivityBottomSheetCallbackObserver appActivity =
                (EarthquakeCartographicActivityBottomSheetCallbackObserver) this.appActivity;
        // Top padding grows with the slide offset up to the status bar height.
        int dps = (int) WindowManager.convertPixelsToDp(
                slideOffset * appActivity.getStatusBarSize(), this.appActivity);
        // The scaled height was cut down to whole dp just above, so the padding moves in dp steps.
        // Example at density 2 with a 48 px status bar and offset 0.3: 14.4 px becomes 7.2 dp,
        // then 7 dp, then 14 px.
        int paddingTop = (int) WindowManager.convertDpToPixel(dps, this.appActivity);
        appActivity.onAdjustPadding(0, paddingTop, 0, 0);
    }

    public boolean isExpanded() {
        return state == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void onRequestExtras() {
        ((EarthquakeCartographicActivityBottomSheetCallbackObserver) appActivity)
                .onPanelExpanded();
        hasExtras = true;
    }

    public void onUpdateExtras() {
        if (hasExtras) {
            onRequestExtras();
        }
    }

    public void resetState() {
        hasExtras = false;
    }
}
