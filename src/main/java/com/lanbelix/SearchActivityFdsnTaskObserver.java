/*
 * Callbacks a search activity implements to follow the FDSN task: started, finished with
 * earthquakes, failed overall, or one source failed.
 */
package com.lanbelix;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public interface SearchActivityFdsnTaskObserver {
    void onCreateFdsnTask();
    void onCompleteFdsnTask(@NonNull ArrayList<EarthquakeModel> earthquakes);
    void onErrorFdsnTask();
    void onErrorFdsnSourceTask();
}
