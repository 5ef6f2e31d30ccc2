/*
 * Callbacks the task's activity must implement, each invoked through runOnUiThread.
 * onFdsnwsTaskSourceError can fire once for each source that fails.
 */
package com.lanbelix.common.fdsn;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public interface FdsnwsTaskObserver {
    void onFdsnwsTaskCreate();
    void onFdsnwsTaskSourceError();
    void onFdsnwsTaskComplete(@NonNull ArrayList<EarthquakeModel> earthquakes);
    void onFdsnwsTaskError(@NonNull ArrayList<EarthquakeModel> earthquakes);
}
