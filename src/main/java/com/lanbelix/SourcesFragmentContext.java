/*
 * Holds the state of the sources screen: a map from each source name to whether it is active, the
 * array of source names, and a saved list-scroll state. The scroll state is transient, so Java
 * serialization of this object leaves it out.
 */
package com.lanbelix;

import android.os.Parcelable;

import com.lanbelix.common.core.AppFragmentContext;

import java.util.HashMap;

/**
 * Data container for {@link com.lanbelix.SourcesFragment}.
 */
public final class SourcesFragmentContext extends AppFragmentContext {

    /**
     * Returned by reference from getActiveSourceMap, so callers change its entries in place; the
     * field itself is never reassigned.
     */
    private final HashMap<String, Boolean> activeSourceMap = new HashMap<>();
    private transient Parcelable layoutManagerState;
    private String[] sources;

    public HashMap<String, Boolean> getActiveSourceMap() {
        return this.activeSourceMap;
    }

    public String[] getSources() {
        return this.sources;
    }

    public void setSources(final String[] sources) {
        this.sources = sources;
    }

    public Parcelable getLayoutManagerState() {
        return this.layoutManagerState;
    }

    public void setLayoutManagerState(final Parcelable layoutManagerState) {
        this.layoutManagerState = layoutManagerState;
    }
}
