/*
 * Holds per-screen state for the earthquake activity: the current list, a pending service result,
 * and an update-prompt flag that starts true and is the only field kept by serialization.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.location.LocalisableActivityContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class EarthquakeStreamActivityContext extends LocalisableActivityContext {

    private boolean acceptsUpdatePrompt = true;
    private transient EarthquakeStreamServiceResult pendingResult;
    /**
     * Transient fields are skipped when serialized; readObject restores this list as empty, while
     * pendingResult comes back null.
     */
    private transient ArrayList<EarthquakeModel> earthquakes;

    public EarthquakeStreamActivityContext() {
        earthquakes = new ArrayList<>();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        earthquakes = new ArrayList<>();
    }

    public boolean acceptsUpdatePrompt() {
        return acceptsUpdatePrompt;
    }

    public void setAcceptsUpdatePrompt(boolean acceptsUpdatePrompt) {
        this.acceptsUpdatePrompt = acceptsUpdatePrompt;
    }

    public EarthquakeStreamServiceResult getPendingResult() {
        return pendingResult;
    }

    public void setPendingResult(EarthquakeStreamServiceResult result) {
        this.pendingResult = result;
    }

    public ArrayList<EarthquakeModel> getEarthquakes() {
        // Returns a copy, so callers can't change the stored list; this needs setEarthquakes to
        // have been given a non-null list.
        return new ArrayList<>(earthquakes);
    }

    public void setEarthquakes(ArrayList<EarthquakeModel> earthquakes) {
        this.earthquakes = earthquakes;
    }
}
