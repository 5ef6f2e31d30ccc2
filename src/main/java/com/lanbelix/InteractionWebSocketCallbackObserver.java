/*
 * Fragment-side receiver for WebSocket messages, closes and failures.
 */
package com.lanbelix;

public interface InteractionWebSocketCallbackObserver {
    void onFailed();

    void onClosed();

    void onMessageReceived(final InteractionWebSocketCallbackMessage interactionWebSocketCallbackMessage);
}
