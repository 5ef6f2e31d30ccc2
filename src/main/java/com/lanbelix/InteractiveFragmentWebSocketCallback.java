/*
 * Adapts socket events for an interactive fragment. It parses each text message from JSON into a
 * message object. Messages, closes and failures go to the owning fragment's observer methods on
 * the UI thread, after the base class has handled each event.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.AppFragmentWebSocketCallback;
import com.lanbelix.common.core.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;

public class InteractiveFragmentWebSocketCallback extends AppFragmentWebSocketCallback
{
    public InteractiveFragmentWebSocketCallback(AppFragment appFragment)
    {
        super(appFragment);
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text)
    {
        super.onMessage(webSocket, text);

        final InteractiveFragmentWebSocketCallbackMessage message = JsonParser.getInstance().fromJson(text, InteractiveFragmentWebSocketCallbackMessage.class);

        // Parsing runs on the socket's thread and only the observer call is posted; the fragment
        // must implement the observer interface or the cast fails.
        runOnUiThread(() -> ((InteractiveFragmentWebSocketCallbackObserver)getAppFragment()).onMessageReceived(message));
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason)
    {
        super.onClosed(webSocket, code, reason);

        // Passes itself, so the fragment can tell whether the closed socket is still the current
        // one.
        runOnUiThread(() -> ((InteractiveFragmentWebSocketCallbackObserver)getAppFragment()).onClosed(this));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response)
    {
        super.onFailure(webSocket, t, response);

        runOnUiThread(() -> ((InteractiveFragmentWebSocketCallbackObserver)getAppFragment()).onFailed());
    }

    public void sendMessage(InteractiveFragmentWebSocketCallbackMessage interactiveFragmentWebSocketCallbackMessage)
    {
        sendMessage(interactiveFragmentWebSocketCallbackMessage.toJson());
    }
}
