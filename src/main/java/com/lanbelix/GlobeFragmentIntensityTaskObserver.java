/*
 * Start and completion callbacks for the per-region magnitude sum task.
 */
package com.lanbelix;

public interface GlobeFragmentIntensityTaskObserver {
    void onCreateIntensityTask(String attributeName);

    void onCompleteIntensityTask(GlobeFragmentIntensityTaskResult result);
}
