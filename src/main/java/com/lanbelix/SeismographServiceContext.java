/*
 * Holds a seismograph session's mutable state (screen state, detection threshold and tracking
 * gate) behind synchronized accessors, because the sensor callback, screen receiver and timer
 * threads all use it.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppServiceContext;

public final class SeismographServiceContext extends AppServiceContext
{
    public static int STATE_SCREEN_ACTIVE = 0;
    public static int STATE_SCREEN_INACTIVE = 1;

    private int screenState = STATE_SCREEN_ACTIVE;
    private float threshold = .6f;
    private boolean acceptsTracking = false;

    /**
     * Maps slider progress to a threshold: progress 4 gives 1 - 0.4 = 0.6, 0 gives 1.0 and 10
     * gives 0.0. setThreshold takes progress, not a threshold.
     */
    public static float toThreshold(float progress)
    {
        return 1f - (progress / 10f);
    }

    public synchronized float getThreshold()
    {
        return threshold;
    }

    public synchronized void setThreshold(float progress)
    {
        this.threshold = toThreshold(progress);
    }

    public synchronized boolean acceptsTracking()
    {
        return acceptsTracking;
    }

    public synchronized void setAcceptsTracking(boolean acceptsTracking)
    {
        this.acceptsTracking = acceptsTracking;
    }

    public synchronized boolean isScreenInactive()
    {
        return screenState == STATE_SCREEN_INACTIVE;
    }

    public synchronized void setScreenState(int screenState)
    {
        this.screenState = screenState;
    }
}
