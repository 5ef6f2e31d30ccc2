/*
 * Background task bound to an activity; runOnUiThread hands work to that activity so the task's
 * hooks can post UI updates from the worker thread.
 */
package com.lanbelix.common.core;

public abstract class AppActivityTask extends AppTask implements UiThreadExecutable {
    private final AppActivity appActivity;

    public AppActivityTask(AppActivity appActivity) {
        this.appActivity = appActivity;
    }

    public AppActivity getAppActivity() {
        return appActivity;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        appActivity.runOnUiThread(runnable);
    }
}
