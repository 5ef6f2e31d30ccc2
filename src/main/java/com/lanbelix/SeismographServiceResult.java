/*
 * Result object the service sends to its activity receiver; fromIntent reads it back from the same
 * fixed extra key and casts it.
 */
package com.lanbelix;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.AppServiceResult;

public final class SeismographServiceResult extends AppServiceResult
{
    public static SeismographServiceResult fromIntent(@NonNull Intent intent)
    {
        return (SeismographServiceResult) intent.getSerializableExtra("com.example.earthquakepro.INTENT_KEY");
    }
}
