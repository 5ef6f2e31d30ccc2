/*
 * Immutable carrier of a session's sensor delay and threshold progress, passed to the service
 * inside an intent.
 */
package com.lanbelix;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.AppServiceMessage;

public final class SeismographServiceMessage extends AppServiceMessage
{
    private final int delay;
    private final int threshold;

    /**
     * Reads the object stored under a fixed extra key and casts it; getSerializableExtra returns
     * null when the key is absent.
     */
    public static SeismographServiceMessage fromIntent(@NonNull Intent intent)
    {
        return (SeismographServiceMessage) intent.getSerializableExtra("com.example.earthquakepro.INTENT_KEY");
    }

    public SeismographServiceMessage(int delay, int threshold)
    {
        this.delay = delay;
        this.threshold = threshold;
    }

    public int getDelay()
    {
        return delay;
    }

    public int getThreshold()
    {
        return threshold;
    }
}
