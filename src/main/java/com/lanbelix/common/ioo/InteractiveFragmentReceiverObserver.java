/*
 * Fragment-side callbacks for a new channel message and for a failed channel.
 */
package com.lanbelix.common.ioo;

public interface InteractiveFragmentReceiverObserver {
    void onUpdateSession(
            InteractiveServiceMessage message);
    void onErrorSession();
}
