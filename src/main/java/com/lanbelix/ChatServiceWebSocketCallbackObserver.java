/*
 * Callbacks through which a service receives parsed chat messages and socket failures.
 */
package com.lanbelix;

public interface ChatServiceWebSocketCallbackObserver {

    void onUpdateSocket(ChatMessage chatMessage);

    void onErrorSocket();
}
