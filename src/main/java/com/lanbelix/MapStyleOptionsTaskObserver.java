package com.lanbelix;

import com.google.android.gms.maps.model.MapStyleOptions;

/**
 * Both callbacks arrive on the UI thread.
 */
public interface MapStyleOptionsTaskObserver {

    void onCreateMapStyleOptionsTask();

    void onCompleteMapStyleOptionsTask(MapStyleOptions mapStyleOptions);

}
