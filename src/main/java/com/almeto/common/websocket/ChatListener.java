/*
 * Bridges an OkHttp WebSocket to a chat screen. Incoming text frames are parsed as ChatMessage
 * JSON and handed to the SocketEvent that the constructor received, and outgoing messages are
 * serialized the same way. The socket reference is only captured in onOpen, so sendMessage and
 * close do nothing until the connection is open.
 */
package com.almeto.common.websocket;

import android.content.Context;

import com.almeto.common.JsonParser;
import com.almeto.common.models.ChatMessage;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class ChatListener extends WebSocketListener {

    public interface SocketEvent {
        void onClose();

        void onFail();

        void onMessage(ChatMessage message);
    }

    private final SocketEvent socketEvent;
    private WebSocket webSocket;

    /**
     * The Context must implement SocketEvent; otherwise this cast throws ClassCastException at
     * construction rather than at the first event.
     */
    public ChatListener(Context context) {
        socketEvent = (SocketEvent) context;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        this.webSocket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        ChatMessage message = JsonParser.getInstance().fromJson(text, ChatMessage.class);
        socketEvent.onMessage(message);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        // Answers the peer's close with status 1000 (normal closure) so the closing handshake
        // finishes and onClosed, which notifies the SocketEvent, can follow.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        socketEvent.onClose();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        socketEvent.onFail();
    }

    public void close() {
        if (webSocket != null) {
            webSocket.close(1000, "");
        }
    }

    public void sendMessage(ChatMessage message) {
        if (webSocket != null) {
            webSocket.send(JsonParser.getInstance().toJson(message));
        }
    }
}
