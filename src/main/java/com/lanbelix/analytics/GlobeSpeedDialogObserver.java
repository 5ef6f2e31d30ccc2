package com.lanbelix.analytics;

/**
 * Simple observer method used to forward new value should be used in the system.
 */
public interface GlobeSpeedDialogObserver {
    /**
     * This method will be executed when the speed value changes.
     * @param value The new speed value.
     */
    void onSpeedChanged(int value);
}
