/*
 * Start and completion callbacks for the per-region earthquake count task.
 */
package com.lanbelix;

public interface GlobeFragmentCountTaskObserver {
    void onCreateCountTask(String attributeName);

    void onCompleteCountTask(GlobeFragmentCountTaskResult result);
}
