/*
 * Socket callback for the interactive channel. It parses each incoming text as an
 * InteractiveMessage and passes it to the owning service, reports failures through onErrorSocket,
 * and serializes outgoing messages to JSON. The service must implement
 * InteractiveServiceWebSocketCallbackObserver, or the casts throw.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.AppService;
import com.lanbelix.common.core.AppServiceWebSocketCallback;

import okhttp3.Response;
import okhttp3.WebSocket;

public final class InteractiveServiceWebSocketCallback
        extends AppServiceWebSocketCallback {
    public InteractiveServiceWebSocketCallback(
            AppService service) {
        super(service);
    }
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        InteractiveMessage message = InteractiveMessage
                .fromJson(text);
        InteractiveServiceWebSocketCallbackObserver observer =
                (InteractiveServiceWebSocketCallbackObserver) getAppService();
        observer.onUpdateSocket(message);
    }
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        InteractiveServiceWebSocketCallbackObserver observer =
                (InteractiveServiceWebSocketCallbackObserver) getAppService();
        observer.onErrorSocket();
    }
    /**
     * Serializes the message and passes the JSON text to the base class's string sendMessage.
     */
    public void sendMessage(InteractiveMessage message) {
        String text = message.toJson();
        sendMessage(text);
    }
}
