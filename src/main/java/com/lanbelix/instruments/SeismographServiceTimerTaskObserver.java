/*
 * Callback the arming timer uses to turn motion detection back on.
 */
package com.lanbelix.instruments;

public interface SeismographServiceTimerTaskObserver {
    void onDetectionActivated();
}
