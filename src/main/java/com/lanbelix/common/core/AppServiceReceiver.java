/*
 * Passes each received broadcast's action and intent straight to onNewAction on the thread that
 * delivered it. Unlike the activity and fragment receivers, it posts nothing to a UI thread, so
 * handlers must not touch views.
 */
package com.lanbelix.common.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each received intent to onNewAction with its action.
 */
public abstract class AppServiceReceiver extends BroadcastReceiver implements AppReceiverInterface {

    private final AppService appService;

    public AppServiceReceiver(AppService appService) {
        this.appService = appService;
    }

    public AppService getAppService() {
        return appService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onNewAction(intent.getAction(), intent);
    }
}
