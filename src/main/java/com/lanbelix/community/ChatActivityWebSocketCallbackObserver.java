/*
 * Events the chat socket hands to its activity on the UI thread.
 */
package com.lanbelix.community;

public interface ChatActivityWebSocketCallbackObserver {

    void onMessageReceived(ChatMessage chatMessage);

    void onClosed();

    void onFailed();
}
