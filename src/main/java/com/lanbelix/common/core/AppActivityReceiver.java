package com.lanbelix.common.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each received intent to onNewAction with its action, on the UI thread: the services
 * send their broadcasts synchronously from worker threads.
 */
public abstract class AppActivityReceiver extends BroadcastReceiver implements AppReceiverInterface {

    private final AppActivity appActivity;

    public AppActivityReceiver(AppActivity appActivity) {
        this.appActivity = appActivity;
    }

    public AppActivity getAppActivity() {
        return appActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appActivity.runOnUiThread(() -> onNewAction(intent.getAction(), intent));
    }
}
