/*
 * Receives one rule's parsed events, or null when that source's fetch failed. It is called on the
 * rule's worker thread.
 */
package com.lanbelix.common.fdsn;

import androidx.annotation.Nullable;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public interface FdsnwsFetcherRuleObserver {
    void onRuleDataFetched(@Nullable ArrayList<EarthquakeModel> earthquakes);
}
