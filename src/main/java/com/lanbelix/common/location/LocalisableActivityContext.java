package com.lanbelix.common.location;

import android.location.Location;

import com.lanbelix.common.core.AppActivityContext;

public class LocalisableActivityContext extends AppActivityContext {

    /**
     * Transient because Location is not Serializable: a restored context starts without one.
     */
    private transient Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean hasLocation() {
        return location != null;
    }
}
