/*
 * Relays InteractionMessage JSON between an OkHttp WebSocket and a Fragment. Incoming text frames
 * are deserialized and forwarded to onMessage, close and failure are forwarded as onClose and
 * onFail, and sendMessage serializes outgoing messages. Until onOpen stores the socket, sends and
 * close calls are silently skipped.
 */
package com.almeto.common.websocket;

import androidx.fragment.app.Fragment;

import com.almeto.common.JsonParser;
import com.almeto.common.models.InteractionMessage;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class ReportListener extends WebSocketListener {

    public interface SocketEvent {
        void onClose();

        void onFail();

        void onMessage(InteractionMessage message);
    }

    private final SocketEvent socketEvent;
    private WebSocket webSocket;

    /**
     * The Fragment must implement SocketEvent, or this cast throws ClassCastException.
     */
    public ReportListener(Fragment fragment) {
        socketEvent = (SocketEvent) fragment;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        this.webSocket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // The parsed message is forwarded on OkHttp's callback thread, so the Fragment must move
        // any UI work to the main thread itself.
        InteractionMessage message = JsonParser.getInstance().fromJson(text, InteractionMessage.class);
        socketEvent.onMessage(message);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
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

    /**
     * Messages sent before the connection opens are dropped, not queued.
     */
    public void sendMessage(InteractionMessage message) {
        if (webSocket != null) {
            webSocket.send(JsonParser.getInstance().toJson(message));
        }

    }
}
