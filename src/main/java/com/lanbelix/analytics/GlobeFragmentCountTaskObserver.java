/*
 * Callbacks a count task posts before counting and once each region's earthquake count is ready,
 * keyed by attribute name.
 */
package com.lanbelix.analytics;

import com.mousebird.maply.VectorObject;

import java.util.HashMap;

public interface GlobeFragmentCountTaskObserver {

    void onCountTaskStarted(final String attributeName);

    void onCountTaskCompleted(
            final VectorObject object,
            final HashMap<String, Integer> regionMap,
            final String attributeName);
}
