/*
 * Callbacks from the receiver: a full session, one new message, or a failure.
 */
package com.lanbelix;

public interface ChatActivityReceiverObserver {
    void onCreateSession(ChatServiceResult chatServiceResult);

    void onUpdateSession(ChatServiceMessage chatServiceMessage);

    void onErrorSession();
}
