/*
 * Abstract base for map focus holders that keeps the earthquake currently in focus in a transient
 * field, which subclasses set; each subclass says whether its focus is complete and how to clear
 * it.
 */
package com.lanbelix;

import com.lanbelix.common.core.EarthquakeModel;

public abstract class EarthquakeCartographicFocusHolder {

    //-- attributes --
    protected transient EarthquakeModel earthquake;

    //-- public methods --
    public EarthquakeModel getEarthquake() {
        return earthquake;
    }

    //-- public abstract methods --
    public abstract boolean hasState();
    public abstract void onStateReset();
}
