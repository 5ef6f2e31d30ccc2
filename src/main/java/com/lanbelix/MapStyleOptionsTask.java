/*
 * Background task that loads a map style JSON raw resource into a MapStyleOptions object and
 * delivers it through runOnUiThread to an observer implementing MapStyleOptionsTaskObserver. The
 * activity is passed to the parent task, while the fragment is kept as the callback target.
 * onExecute must run before onPostExecute, because the style is only built there.
 */
package com.lanbelix;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.lanbelix.common.core.AppActivityTask;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.ResourceManager;

public final class MapStyleOptionsTask extends AppActivityTask {

    private final AppFragment appFragment;
    private final int resourceId;

    /**
     * Written by onExecute and read by onPostExecute; it is null until onExecute has run.
     */
    private MapStyleOptions mapStyleOptions;

    public MapStyleOptionsTask(AppFragment appFragment, int resourceId) {
        super(appFragment.getAppActivity());
        this.appFragment = appFragment;
        this.resourceId = resourceId;
    }

    @Override
    public void onPreExecute() {
        final MapStyleOptionsTaskObserver mapStyleOptionsTaskObserver = getMapStyleOptionsTaskObserver();
        runOnUiThread(mapStyleOptionsTaskObserver::onCreateMapStyleOptionsTask);
    }

    @Override
    public void onExecute() {
        // The resource text goes straight into MapStyleOptions without any parsing here.
        final String json = ResourceManager.getRaw(getAppActivity(), this.resourceId);
        mapStyleOptions = new MapStyleOptions(json);
    }

    @Override
    public void onPostExecute() {
        final MapStyleOptionsTaskObserver mapStyleOptionsTaskObserver = getMapStyleOptionsTaskObserver();
        runOnUiThread(() -> mapStyleOptionsTaskObserver.onCompleteMapStyleOptionsTask(mapStyleOptions));
    }

    /**
     * Chooses the callback target and casts it, so that object must implement
     * MapStyleOptionsTaskObserver or a ClassCastException follows.
     */
    private MapStyleOptionsTaskObserver getMapStyleOptionsTaskObserver() {
        if (this.appFragment == null) {
            return (MapStyleOptionsTaskObserver) getAppActivity();
        }
        return (MapStyleOptionsTaskObserver) this.appFragment;
    }

}
