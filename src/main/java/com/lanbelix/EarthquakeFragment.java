package com.lanbelix;

import android.location.Location;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.InteractiveFragment;
import com.lanbelix.common.location.LocalisableActivity;

/**
 * Earthquake fragment base class used to display the earthquake details.
 */
public abstract class EarthquakeFragment extends InteractiveFragment {
    @Override
    public EarthquakeFragmentContext getAppFragmentContext() {
        return (EarthquakeFragmentContext) super.getAppFragmentContext();
    }

    /**
     * Provides the earthquake instance of this fragment.
     *
     * @return The earthquake instance.
     */
    public EarthquakeModel getEarthquake() {
        return getAppFragmentContext().getEarthquake();
    }

    /**
     * Retrieves the latest location, as it has been updated through the activity.
     *
     * @return The latest captured location.
     */
    public Location getLocation() {
        // The hosting activity must be a LocalisableActivity, or the cast throws.
        return ((LocalisableActivity) getAppActivity()).getAppActivityContext().getLocation();
    }

    @Override
    public String getResourceId() {
        // Needs an earthquake in the fragment context, or this throws a NullPointerException.
        return getEarthquake().getId();
    }
}
