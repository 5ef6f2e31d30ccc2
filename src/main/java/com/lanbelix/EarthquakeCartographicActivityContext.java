package com.lanbelix;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.EarthquakeStreamActivityContext;

/**
 * {@link EarthquakeStreamActivityContext} implementation specific to the classes extending {@link
 * EarthquakeCartographicActivity}.
 */
public class EarthquakeCartographicActivityContext extends EarthquakeStreamActivityContext {
    /**
     * Hidden by default, matching the sheet's starting state in onInitialiseView.
     */
    private int panelState = BottomSheetBehavior.STATE_HIDDEN;
    /**
     * -1 marks the height as not measured yet.
     */
    private int statusBarHeight = -1;
    /**
     * Set when the user hides the sheet. Cleared on collapse, on expand and on a selection that is
     * shown.
     */
    private boolean keepHidden = false;

    /**
     * Providing a safe mechanism to retrieve the earthquake instance based on its identifier.
     *
     * @param earthquakeId The unique earthquake identifier.
     *
     * @return The corresponding instance, or <tt>null</tt> if this makes no sense.
     */
    public EarthquakeModel getEarthquakeFromId(final String earthquakeId) {
        // Linear scan that returns the first match, or null for an empty list or no match.
        // earthquakeId must not be null, or equals throws.
        for (final EarthquakeModel earthquake : getEarthquakes()) {
            if (earthquakeId.equals(earthquake.getId())) {
                return earthquake;
            }
        }

        return null;
    }

    /**
     * Gets the state of the bottom panel.
     *
     * @return The state of the bottom panel.
     */
    public int getPanelState() {
        return panelState;
    }

    /**
     * Sets the state of the bottom panel.
     *
     * @param panelState The state of the bottom panel.
     */
    public void setPanelState(final int panelState) {
        this.panelState = panelState;
    }

    /**
     * Tests if the internal status bar height is initialised.
     *
     * @return true if such value is initialised, and has a meaningful interpretation.
     */
    public boolean hasStatusBarHeight() {
        return statusBarHeight != -1;
    }

    /**
     * Gets the internal status bar height.
     *
     * @return The status bar height.
     */
    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Sets the size of the status bar height.
     *
     * @param statusBarHeight The size of the status bar in pixels.
     */
    public void setStatusBarHeight(final int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * Tests if the bottom sheet should remain hidden.
     *
     * @return true if the bottom sheet should remain hidden, false otherwise.
     */
    public boolean keepHidden() {
        return keepHidden;
    }

    /**
     * Sets the config parameter for keeping the bottom sheet hidden.
     *
     * @param keepHidden The config.
     */
    public void setKeepHidden(final boolean keepHidden) {
        this.keepHidden = keepHidden;
    }
}
