/*
 * Bridges a WebSocket to a fragment implementing InteractionWebSocketCallbackObserver. Each
 * incoming text frame is parsed from JSON into an InteractionWebSocketCallbackMessage. Messages,
 * closes and failures are each forwarded to the observer through runOnUiThread after the base
 * class handles them. Outgoing messages are serialized with toJson and sent through the base
 * sendMessage.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.AppFragmentWebSocketCallback;
import com.lanbelix.common.core.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;

public class InteractionWebSocketCallback extends AppFragmentWebSocketCallback {
    public InteractionWebSocketCallback(final AppFragment appFragment) {
        super(appFragment);
    }

    @Override
    public void onMessage(final WebSocket webSocket, final String text) {
        // Base handling runs before parsing and before the observer is notified.
        super.onMessage(webSocket, text);

        final InteractionWebSocketCallbackMessage message = JsonParser.getInstance().fromJson(text, InteractionWebSocketCallbackMessage.class);
        // The fragment is cast at delivery, so it has to implement the observer interface.
        runOnUiThread(() -> ((InteractionWebSocketCallbackObserver) getAppFragment()).onMessageReceived(message));
    }

    @Override
    public void onClosed(@NotNull final WebSocket webSocket, final int code, @NotNull final String reason) {
        super.onClosed(webSocket, code, reason);
        runOnUiThread(() -> ((InteractionWebSocketCallbackObserver) getAppFragment()).onClosed());
    }

    @Override
    public void onFailure(@NotNull final WebSocket webSocket, @NotNull final Throwable t, @Nullable final Response response) {
        super.onFailure(webSocket, t, response);
        runOnUiThread(() -> ((InteractionWebSocketCallbackObserver) getAppFragment()).onFailed());
    }

    public void sendMessage(final InteractionWebSocketCallbackMessage interactionWebSocketCallbackMessage) {
        sendMessage(interactionWebSocketCallbackMessage.toJson());
    }
}
