package com.lanbelix;

import com.lanbelix.common.core.AppFragmentContext;
import com.lanbelix.common.core.EarthquakeModel;

/**
 * {@link AppFragmentContext} implementation specific to all classes extending {@link
 * EarthquakeCartographicFragment} class.
 */
public abstract class EarthquakeCartographicFragmentContext extends AppFragmentContext {
    /**
     * Transient, so it is left out when this context is serialised and comes back null;
     * hasEarthquake() is then false.
     */
    private transient EarthquakeModel earthquake;
    /**
     * Controls are visible unless a caller turns them off.
     */
    private boolean hasVisibleControls = true;

    /**
     * Checks if the cached earthquake is not null.
     *
     * @return true if such instance is initialised.
     */
    public boolean hasEarthquake() {
        return earthquake != null;
    }

    /**
     * Provides the cached earthquake instance, or null if such instance isn't initialised internally
     * yet.
     *
     * @return The earthquake instance, or null
     */
    public EarthquakeModel getEarthquake() {
        return earthquake;
    }

    /**
     * Sets the earthquake instance.
     *
     * @param earthquake The earthquake instance which should be used internally.
     */
    public void setEarthquake(final EarthquakeModel earthquake) {
        this.earthquake = earthquake;
    }

    /**
     * Tests if the controls should be available for the caller.
     *
     * @return If the controls should be available.
     */
    public boolean hasVisibleControls() {
        return hasVisibleControls;
    }

    /**
     * Sets the indicator for whether or not this class should allow its controls to be available
     * for the calling client, i.e. the caller.
     *
     * @param hasVisibleControls The flag.
     */
    public void setVisibleControls(final boolean hasVisibleControls) {
        this.hasVisibleControls = hasVisibleControls;
    }

    /**
     * Resets the focus in this object context.
     */
    public abstract void clearFocus();

    /**
     * Checks if this is in a tracking context, i.e. if it is being focused at the moment.
     *
     * @return true if it is, false otherwise.
     */
    public abstract boolean hasFocus();
}
