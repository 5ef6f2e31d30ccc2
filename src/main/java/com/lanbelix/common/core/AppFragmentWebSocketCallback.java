/*
 * WebSocket callback bound to a fragment; it satisfies UiThreadExecutable by passing each runnable
 * to the fragment's own runOnUiThread, so socket events can update its views.
 */
package com.lanbelix.common.core;

public class AppFragmentWebSocketCallback extends WebSocketCallback implements UiThreadExecutable {
    private final AppFragment appFragment;

    public AppFragmentWebSocketCallback(final AppFragment appFragment) {
        this.appFragment = appFragment;
    }

    public AppFragment getAppFragment() {
        return appFragment;
    }

    @Override
    public void runOnUiThread(final Runnable runnable) {
        appFragment.runOnUiThread(runnable);
    }
}
