package com.lanbelix;

import com.lanbelix.common.core.EarthquakeModel;

/**
 * This interface defines the communication between an earthquake cartographic fragment and an
 * activity.
 */
public interface EarthquakeCartographicFragmentInterface {
    /**
     * Notifies that we want to update this possibly already created item.
     *
     * @param earthquake The internal instance of this fragment.
     */
    void onCreateItem(final EarthquakeModel earthquake);
}
