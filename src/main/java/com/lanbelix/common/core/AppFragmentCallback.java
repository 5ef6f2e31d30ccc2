/*
 * OkHttp callback tied to a fragment; responses arrive off the main thread, so runOnUiThread
 * routes results through the fragment to its attached activity.
 */
package com.lanbelix.common.core;

import okhttp3.Callback;

public abstract class AppFragmentCallback implements Callback, UiThreadExecutable {
    private final AppFragment appFragment;

    public AppFragmentCallback(AppFragment appFragment) {
        this.appFragment = appFragment;
    }

    public AppFragment getAppFragment() {
        return appFragment;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        appFragment.runOnUiThread(runnable);
    }
}
