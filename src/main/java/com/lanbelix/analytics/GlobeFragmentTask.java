package com.lanbelix.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.AppTask;
import com.lanbelix.common.core.SharedPreferences;

/**
 * Base class responsible for defining a task that manages a subset of the map.
 */
public abstract class GlobeFragmentTask extends AppTask {
    // Reference of the map fragment class.
    protected final GlobeFragment globeFragment;
    // The fragments context to allow access to system components.
    protected final Context context;

    /**
     * Constructor method.
     * @param globeFragment The globeFragment involved in the android life cycle.
     */
    public GlobeFragmentTask(@NonNull GlobeFragment globeFragment) {
        this.globeFragment = globeFragment;
        // The context is captured once at construction, so a task built while the fragment has no
        // context keeps null.
        this.context = globeFragment.getContext();
    }

    /**
     * Method used to retrieve the context for an activity.
     * @return Context Context of the currently active view.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Method defined to forward run on UI thread calls to the activity.
     * @param action The callback function to execute.
     */
    protected void runOnUiThread(@NonNull Runnable action) {
        // Every UI-thread callback from a task goes through the fragment, which is also the
        // observer it reports to.
        globeFragment.runOnUiThread(action);
    }

    /**
     * Method used to retrieve shared preferences that are managed through a wrapper class.
     * @return SharedPreferences
     */
    protected SharedPreferences getSharedPreferences() {
        // Preferences come from the fragment, not the stored context.
        return globeFragment.getSharedPreferences();
    }
}
