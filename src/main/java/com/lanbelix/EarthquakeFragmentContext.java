package com.lanbelix;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.InteractiveFragmentContext;

/**
 * {@link InteractiveFragmentContext} implementing custom functionality specific to the classes
 * extending {@link EarthquakeFragment}.
 */
public abstract class EarthquakeFragmentContext extends InteractiveFragmentContext {
    private EarthquakeModel earthquake;

    /**
     * Initialises an instance of this class.
     *
     * @param earthquake The earthquake instance.
     */
    public EarthquakeFragmentContext(final EarthquakeModel earthquake) {
        setEarthquake(earthquake);
    }

    /**
     * Retrieves the internal earthquake instance.
     *
     * @return The earthquake instance.
     */
    public EarthquakeModel getEarthquake() {
        return earthquake;
    }

    /**
     * Sets the earthquake instance and marks it as no longer new; null is ignored.
     *
     * @param earthquake The earthquake instance.
     */
    public void setEarthquake(final EarthquakeModel earthquake) {
        // Null is ignored, so a context constructed with null keeps a null earthquake.
        if (earthquake == null) {
            return;
        }

        this.earthquake = earthquake;
        // The model instance itself is changed, so every holder of it sees it as no longer new.
        this.earthquake.setNew(false);
    }
}
