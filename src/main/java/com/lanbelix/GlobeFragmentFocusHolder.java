/*
 * Tracks the earthquake selected on the globe, together with the selection objects and their map
 * and screen positions. onStateUpdate fills all four values, onStateReset clears them, and
 * hasState reports whether every one is set.
 */
package com.lanbelix;

import com.mousebird.maply.Point2d;
import com.mousebird.maply.ScreenMarker;
import com.mousebird.maply.SelectedObject;
import com.lanbelix.common.core.EarthquakeModel;

import java.io.Serializable;

public class GlobeFragmentFocusHolder extends EarthquakeCartographicFocusHolder implements Serializable {

    //-- attributes --
    private transient SelectedObject[] selectedObjects;
    private transient Point2d location;
    private transient Point2d screenLocation;

    public SelectedObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public Point2d getLocation() {
        return location;
    }

    public Point2d getScreenLocation() {
        return screenLocation;
    }

    /**
     * True only when all four fields are non-null. The fields are transient, so after Java
     * deserialization they are null and this returns false.
     */
    @Override
    public boolean hasState() {
        return !(earthquake == null ||
                selectedObjects == null ||
                location == null ||
                screenLocation == null);
    }

    @Override
    public void onStateReset() {

        earthquake = null;
        selectedObjects = null;
        location = null;
        screenLocation = null;
    }

    /**
     * Requires a non-empty array whose first entry's selObj is a ScreenMarker carrying an
     * EarthquakeModel as userObject. Otherwise the index or the casts throw, after the three
     * fields have already been assigned.
     */
    public void onStateUpdate(SelectedObject[] selectedObjects,
                       Point2d location,
                       Point2d screenLocation) {

        this.selectedObjects = selectedObjects;
        this.location = location;
        this.screenLocation = screenLocation;

        earthquake = (EarthquakeModel) ((ScreenMarker) selectedObjects[0].selObj).userObject;
    }
}
