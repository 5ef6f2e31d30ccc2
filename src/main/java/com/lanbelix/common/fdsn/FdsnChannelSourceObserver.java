package com.lanbelix.common.fdsn;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

/**
 * <p>
 * Provides an interface for a response to a FdsnChannelClient request for
 * an FdsnChannelSource. The response may either be an error or the resulting
 * parsed data.
 */
public interface FdsnChannelSourceObserver {
    /**
     * Called on an FdsnChannelClient worker thread, possibly at the same time for different
     * sources.
     */
    void onChannelSourceDataReady(FdsnChannelSource source, ArrayList<EarthquakeModel> models);

    /**
     * No cause is passed. The exception is only printed.
     */
    void onChannelSourceDataError(FdsnChannelSource source);
}
