/*
 * Base for background tasks tied to a globe fragment, reaching the App and the UI thread through
 * that fragment. The context is read once in the constructor, so a task should be created while
 * the fragment is attached, and it keeps that context even if the fragment later detaches.
 */
package com.lanbelix.common.core;

import android.content.Context;

import org.apache.commons.lang3.NotImplementedException;

public abstract class GlobeMapFragmentTask extends AppTask {
    private final GlobeMapFragment globeMapFragment;
    private final Context context;

    public GlobeMapFragmentTask(GlobeMapFragment globeMapFragment) {
        this.globeMapFragment = globeMapFragment;
        this.context = globeMapFragment.getContext();
    }

    public synchronized App getApp() {
        return globeMapFragment.getApp();
    }

    @Override
    public int hashCode() {
        throw new NotImplementedException("Error, method not yet implemented.");
    }

    public GlobeMapFragment getGlobeMapFragment() {
        return globeMapFragment;
    }

    public Context getContext() {
        return context;
    }

    protected void runOnUiThread(Runnable runnable) {
        globeMapFragment.runOnUiThread(runnable);
    }
}
