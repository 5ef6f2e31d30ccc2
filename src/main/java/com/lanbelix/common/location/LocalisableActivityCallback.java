/*
 * Location callback that passes new fixes into the LocalisableActivityContext it shares with its
 * activity, through the overridable onLocationUpdate hook.
 */
package com.lanbelix.common.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public class LocalisableActivityCallback extends LocationCallback {
    private final LocalisableActivityContext localisableActivityContext;

    public LocalisableActivityCallback(LocalisableActivity localisableActivity) {
        this.localisableActivityContext = localisableActivity.getAppActivityContext();
    }

    public LocalisableActivityContext getLocalisableActivityContext() {
        return localisableActivityContext;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        Location location = locationResult.getLastLocation();
        if (location == null) {
            return;
        }
        Location currentLocation = localisableActivityContext.getLocation();
        // The != compares object references, so any newly delivered Location passes even with the
        // same coordinates; a fix is dropped only when it is the very object already stored, in
        // which case the accuracy check compares the object with itself and is false.
        if (currentLocation == null || location != currentLocation || currentLocation.getAccuracy() < location.getAccuracy()) {
            onLocationUpdate(location);
        }
    }

    protected void onLocationUpdate(Location location) {
        localisableActivityContext.setLocation(location);
    }
}
