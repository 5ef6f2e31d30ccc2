/*
 * Connects an OkHttp WebSocket to a chat screen. Incoming text frames are parsed from JSON into
 * ChatMessage objects and forwarded to the SocketEvent that the context implements, and closure
 * and failure are reported the same way. Outgoing messages are serialized to JSON and sent over
 * the socket captured in onOpen.
 */
package com.almeto.common.websocket;

import android.content.Context;

import com.almeto.common.JSONParser;
import com.almeto.common.models.ChatMessage;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class GeoChatListener extends WebSocketListener {
    private WebSocket webSocket;
    private final SocketEvent socketEvent;

    /**
     * The context must implement SocketEvent; otherwise this cast throws ClassCastException during
     * construction.
     */
    public GeoChatListener(Context context) {
        socketEvent = (SocketEvent) context;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // Until onOpen stores the socket, close and sendMessage do nothing.
        this.webSocket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        ChatMessage message = JSONParser.getInstance().fromJson(text, ChatMessage.class);
        socketEvent.onMessage(message);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        // Answers the peer's close with the normal closure code 1000, after which OkHttp calls
        // onClosed.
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
        if (webSocket != null) webSocket.close(1000, "");
    }

    /**
     * A message sent before the connection opens is dropped without notice.
     */
    public void sendMessage(ChatMessage message) {
        if (webSocket != null)
            webSocket.send(JSONParser.getInstance().toJson(message));
    }

    public interface SocketEvent {
        void onMessage(ChatMessage message);

        void onClose();

        void onFail();
    }
}
