package com.lanbelix.common.widget;

import androidx.annotation.IntRange;
import androidx.annotation.UiThread;

/**
 * This observer must be implemented by the parent Activity in order to be able to register the
 * Activity to DialogSpeed
 */
public interface DialogSpeedObserver {
    /**
     * Called on release of the seek bar, once per drag.
     */
    @UiThread
    void onUpdateSpeed(@IntRange(from = 0, to = 15) int value);
}
