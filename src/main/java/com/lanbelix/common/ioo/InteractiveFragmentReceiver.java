/*
 * Listens for the service's update and failure actions and forwards them to the owning fragment as
 * onUpdateSession or onErrorSession.
 */
package com.lanbelix.common.ioo;

import android.content.Intent;
import android.content.IntentFilter;

import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.AppFragmentReceiver;

public final class InteractiveFragmentReceiver
        extends AppFragmentReceiver {
    public static IntentFilter intentFilter() {
        IntentFilter filter = new IntentFilter();
        String action =
                InteractiveService.ACTION_UPDATE;
        filter.addAction(action);
        action =
                InteractiveService.ACTION_FAILED;
        filter.addAction(action);
        return filter;
    }
    public InteractiveFragmentReceiver(
            AppFragment appFragment) {
        super(appFragment);
    }
    @Override
    public void onNewAction(
            String action,
            Intent intent) {
        // The fragment must implement InteractiveFragmentReceiverObserver, or this cast throws.
        InteractiveFragmentReceiverObserver observer =
                (InteractiveFragmentReceiverObserver) getAppFragment();
        switch (action) {
            case InteractiveService.ACTION_UPDATE:
                // The message travels as a Serializable extra on the broadcast intent.
                InteractiveServiceMessage message =
                        InteractiveServiceMessage.fromIntent(intent);
                observer.onUpdateSession(message);
                break;
            case InteractiveService.ACTION_FAILED:
                observer.onErrorSession();
                break;
        }
    }
}
