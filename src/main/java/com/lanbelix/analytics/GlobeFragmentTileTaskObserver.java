package com.lanbelix.analytics;

import androidx.annotation.NonNull;

import com.mousebird.maply.RemoteTileInfoNew;
import com.mousebird.maply.SamplingParams;

/**
 * Interface defined to provide access to the start up process for the map.
 */
public interface GlobeFragmentTileTaskObserver {
    /**
     * Observer method that will be executed when the tile task is started.
     */
    void onTileTaskStarted();

    /**
     * Observer method that will be executed when the tile task is completed.
     * @param remoteTileInfo Resource for the minimum and maximum zoom in level.
     * @param params The sampling parameters extracted for the tile build.
     */
    void onTileTaskCompleted(@NonNull RemoteTileInfoNew remoteTileInfo, @NonNull SamplingParams params);
}
