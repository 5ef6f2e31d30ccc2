/*
 * WebSocket callback bound to an activity; it satisfies UiThreadExecutable by posting each
 * runnable to that activity's UI thread, so socket events can update views.
 */
package com.lanbelix.common.core;

public class AppActivityWebSocketCallback extends WebSocketCallback implements UiThreadExecutable {
    private final AppActivity appActivity;

    public AppActivityWebSocketCallback(final AppActivity appActivity) {
        this.appActivity = appActivity;
    }

    public AppActivity getAppActivity() {
        return appActivity;
    }

    @Override
    public void runOnUiThread(final Runnable runnable) {
        appActivity.runOnUiThread(runnable);
    }
}
