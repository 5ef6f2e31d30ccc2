/*
 * Receives the stream service's local broadcasts and forwards each one, with the result read from
 * its intent, to the matching observer method of the owning activity.
 */
package com.lanbelix.common.ioo;

import android.content.Intent;
import android.content.IntentFilter;

import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppActivityReceiver;

public final class EarthquakeStreamActivityReceiver extends AppActivityReceiver {

    public static IntentFilter intentFilter() {
        // Only the three outgoing actions are listed; ACTION_SHUTDOWN and ACTION_FULL_UPDATE are
        // commands sent to the service, not broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EarthquakeStreamService.ACTION_CREATE);
        intentFilter.addAction(EarthquakeStreamService.ACTION_UPDATE);
        intentFilter.addAction(EarthquakeStreamService.ACTION_ERROR);
        return intentFilter;
    }

    public EarthquakeStreamActivityReceiver(AppActivity appActivity) {
        super(appActivity);
    }

    @Override
    public void onNewAction(String action, Intent intent) {
        // The activity must implement EarthquakeStreamActivityReceiverObserver or this cast
        // throws; an unknown action reaches the default branch and is ignored.
        EarthquakeStreamActivityReceiverObserver observer = (EarthquakeStreamActivityReceiverObserver) getAppActivity();
        EarthquakeStreamServiceResult result = EarthquakeStreamServiceResult.fromIntent(intent);
        switch (action) {
            case EarthquakeStreamService.ACTION_CREATE: observer.onCreateSession(result); break;
            case EarthquakeStreamService.ACTION_UPDATE: observer.onUpdateSession(result); break;
            case EarthquakeStreamService.ACTION_ERROR: observer.onErrorSession(result); break;
            default: break;
        }
    }
}
