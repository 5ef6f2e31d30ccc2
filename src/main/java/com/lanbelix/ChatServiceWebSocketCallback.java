/*
 * Bridges WebSocket events to the owning AppService, which must also implement
 * ChatServiceWebSocketCallbackObserver. Each incoming text frame is parsed into a ChatMessage and
 * pushed to the observer's onUpdateSocket. A failure reaches onErrorSocket after the base class
 * has handled it. Outgoing ChatMessage objects are turned into JSON and sent through the inherited
 * string send.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppService;
import com.lanbelix.common.core.AppServiceWebSocketCallback;

import okhttp3.Response;
import okhttp3.WebSocket;

public final class ChatServiceWebSocketCallback extends AppServiceWebSocketCallback {

    public ChatServiceWebSocketCallback(AppService appService) {
        super(appService);
    }

    /*
    *
    * Listener methods to handle updates
    *
    * */

    @Override
    public void onMessage(WebSocket webSocket, String text) {

        super.onMessage(webSocket, text);

        final ChatMessage chatMessage = ChatMessage.fromJson(text);
        // The cast requires the service given to the constructor to implement the observer
        // interface; otherwise a ClassCastException is thrown on the first message.
        final ChatServiceWebSocketCallbackObserver observer =
                (ChatServiceWebSocketCallbackObserver) getAppService();
        observer.onUpdateSocket(chatMessage);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {

        super.onFailure(webSocket, t, response);

        ChatServiceWebSocketCallbackObserver observer =
                (ChatServiceWebSocketCallbackObserver) getAppService();
        observer.onErrorSocket();
    }

    /*
    *
    * Public methods for working usage
    *
    * */

    public void sendMessage(ChatMessage message) {

        String json = message.toJson();

        // A String argument selects the String overload rather than this method, so the JSON text
        // is what goes over the socket.
        sendMessage(json);
    }
}
