/*
 * Connects an OkHttp WebSocket to a chat screen. Incoming text frames are parsed as JSON
 * ChatMessage objects and forwarded to the SocketEvent callbacks, and outgoing messages are
 * serialized with the same Gson. The socket is only captured in onOpen, so sendMessage and close
 * do nothing until the connection has opened.
 */
package com.almeto.common;

import android.content.Context;

import com.almeto.common.models.ChatMessage;
import com.google.gson.Gson;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class IOOWSChatListener extends WebSocketListener {

    private final Gson gson = new Gson();
    private WebSocket webSocket;
    private final SocketEvent socketEvent;

    public IOOWSChatListener(Context context) {
        // The context passed in must implement SocketEvent, or this cast throws
        // ClassCastException.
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
        // Gson throws on malformed JSON, and the callback runs on OkHttp's listener thread rather
        // than the UI thread.
        ChatMessage chatMessage = gson.fromJson(text, ChatMessage.class);
        socketEvent.onMessage(chatMessage);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are accepted but ignored.
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        // Replies to the peer's close with normal closure code 1000, completing the handshake that
        // leads to onClosed.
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
        // A failure is reported only through onFail, not onClose.
        socketEvent.onFail();
    }

    public void close() {
        if (webSocket != null)
            webSocket.close(1000, "");
    }

    public void sendMessage(ChatMessage message) {
        // send only queues the frame; its boolean result is ignored.
        if (webSocket != null && gson != null)
            webSocket.send(gson.toJson(message));
    }

    /**
     * Implemented by the Context handed to the constructor.
     */
    public interface SocketEvent {
        void onMessage(final ChatMessage chatMessage);
        void onFail();
        void onClose();
    }
}
