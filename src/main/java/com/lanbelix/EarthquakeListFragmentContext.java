/*
 * Holds the list screen's state shared by the fragment, the adapter and the view holders: the
 * search query, whether loading is ongoing, the earthquakes and the saved scroll position. A null
 * query means no search is active.
 */
package com.lanbelix;

import android.os.Parcelable;

import com.lanbelix.common.core.AppFragmentContext;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

/**
 * EarthquakeListFragment fragment context.
 */
public final class EarthquakeListFragmentContext extends AppFragmentContext {

    private String query;
    /**
     * Starts true, so a fresh context shows placeholder rows until setOngoing(false) is called.
     */
    private boolean isOngoing = true;

    /**
     * Marked transient, so Java serialization of the context leaves this field and the earthquake
     * list out.
     */
    private transient Parcelable layoutManagerState;
    private transient ArrayList<EarthquakeModel> earthquakes;

    public EarthquakeListFragmentContext(String query) {
        this.query = query;
    }

    public Parcelable getLayoutManagerState() {
        return layoutManagerState;
    }

    public void setLayoutManagerState(Parcelable layoutManagerState) {
        this.layoutManagerState = layoutManagerState;
    }

    public boolean hasData() {

        if (earthquakes == null) {
            return false;
        }

        return earthquakes.size() != 0;
    }

    public void setEarthquakes(ArrayList<EarthquakeModel> earthquakes) {
        // Null is ignored, so once a list is set it can only be replaced, never cleared back to
        // null.
        if (earthquakes == null) {
            return;
        }

        this.earthquakes = earthquakes;
    }

    public ArrayList<EarthquakeModel> getEarthquakes() {
        return earthquakes;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setOngoing(boolean isOngoing) {
        this.isOngoing = isOngoing;
    }

    public boolean isOngoing() {
        return isOngoing;
    }

    public boolean isSearchActive() {
        return query != null;
    }

    public boolean isValidSearch() {
        if (!isSearchActive()) {
            return false;
        }

        // For example, an empty query counts as an active search but not a valid one, so rows get
        // no match highlighting.
        return !query.isEmpty();
    }
}
