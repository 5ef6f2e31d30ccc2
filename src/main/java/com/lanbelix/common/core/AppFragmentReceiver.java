package com.lanbelix.common.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each received intent to onNewAction with its action, on the UI thread: the services
 * send their broadcasts synchronously from worker threads.
 */
public abstract class AppFragmentReceiver extends BroadcastReceiver implements AppReceiverInterface {

    private final AppFragment appFragment;

    public AppFragmentReceiver(AppFragment appFragment) {
        this.appFragment = appFragment;
    }

    public AppFragment getAppFragment() {
        return appFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appFragment.runOnUiThread(() -> onNewAction(intent.getAction(), intent));
    }
}
