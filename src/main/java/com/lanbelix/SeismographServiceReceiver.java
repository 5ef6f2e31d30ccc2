/*
 * Forwards screen-on and screen-off system broadcasts to the service it was built with; the
 * service registers it at runtime with the filter built here.
 */
package com.lanbelix;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.AppServiceReceiver;

public final class SeismographServiceReceiver extends AppServiceReceiver
{
    private final SeismographService seismographService;

    /**
     * Lists only these two actions; screen on and off broadcasts reach receivers registered in
     * code, not ones declared in the manifest.
     */
    @NonNull
    public static IntentFilter intentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        return intentFilter;
    }

    public SeismographServiceReceiver(@NonNull SeismographService seismographService)
    {
        super(seismographService);
        this.seismographService = seismographService;
    }

    /**
     * Any other action falls through the switch and is ignored.
     */
    @Override
    public void onNewAction(@NonNull String action, @NonNull Intent intent)
    {
        switch (action)
        {
            case Intent.ACTION_SCREEN_ON:
                seismographService.onActivateScreen();
                break;

            case Intent.ACTION_SCREEN_OFF:
                seismographService.onDeactivateScreen();
        }
    }
}
