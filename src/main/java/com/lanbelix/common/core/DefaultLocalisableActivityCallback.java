/*
 * Location callback whose hook stores each accepted fix in the activity context it shares with its
 * LocalisableActivity, where other code can read the latest position.
 */
package com.lanbelix.common.core;

import android.location.Location;

public class DefaultLocalisableActivityCallback extends LocalisableActivityCallback {

    public DefaultLocalisableActivityCallback(LocalisableActivity localisableActivity) {
        super(localisableActivity);
    }

    @Override
    protected void onLocationUpdate(Location location) {
        LocalisableActivityContext localisableActivityContext = getLocalisableActivityContext();
        localisableActivityContext.setLocation(location);
    }
}
