/*
 * Turns the seismograph service's create and destroy broadcasts into observer calls on the owning
 * activity.
 */
package com.lanbelix;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppActivityReceiver;

public final class SeismographActivityReceiver extends AppActivityReceiver {
    /**
     * Lists exactly the two actions that onNewAction dispatches, so no other action reaches it.
     */
    public static @NonNull IntentFilter intentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.developer.earthquakepro.SeismographService.ACTION_CREATE");
        intentFilter.addAction("com.example.developer.earthquakepro.SeismographService.ACTION_DESTROY");
        return intentFilter;
    }

    public SeismographActivityReceiver(@NonNull AppActivity appActivity) {
        super(appActivity);
    }

    @Override
    public void onNewAction(@NonNull String action, @NonNull Intent intent) {
        SeismographActivityReceiverObserver activity = (SeismographActivityReceiverObserver) getAppActivity();
        // The result is read from the intent before the action is checked, so both branches
        // receive it.
        SeismographServiceResult seismographServiceResult = SeismographServiceResult.fromIntent(intent);
        // Any other action falls through with no call.
        switch (action) {
            case "com.example.developer.earthquakepro.SeismographService.ACTION_CREATE":
                activity.onCreateSession(seismographServiceResult);
                break;

            case "com.example.developer.earthquakepro.SeismographService.ACTION_DESTROY":
                activity.onDestroySession(seismographServiceResult);
                break;
        }
    }
}
