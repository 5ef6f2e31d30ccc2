/*
 * Callbacks a fragment implements to receive parsed messages, failures and closes from its socket
 * callback on the UI thread.
 */
package com.lanbelix;

public interface InteractiveFragmentWebSocketCallbackObserver
{
    void onMessageReceived(InteractiveFragmentWebSocketCallbackMessage interactiveFragmentWebSocketCallbackMessage);

    void onFailed();

    void onClosed(InteractiveFragmentWebSocketCallback interactiveFragmentWebSocketCallback);
}
