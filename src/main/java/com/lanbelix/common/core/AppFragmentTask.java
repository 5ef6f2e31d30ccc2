/*
 * Background task bound to a fragment; runOnUiThread goes through the fragment to its activity, so
 * the fragment must still be attached when it is called.
 */
package com.lanbelix.common.core;

public abstract class AppFragmentTask extends AppTask implements UiThreadExecutable {
    private final AppFragment appFragment;

    public AppFragmentTask(AppFragment appFragment) {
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
