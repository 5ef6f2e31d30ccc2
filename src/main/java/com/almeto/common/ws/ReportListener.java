/*
 * Connects an OkHttp WebSocket to a Fragment that implements SocketEvent. Text frames are parsed
 * from JSON into InteractionMessage and passed to the fragment, and close and failure callbacks
 * become onClose and onFail. The socket is kept only from onOpen, so close and sendMessage do
 * nothing until the connection has opened. Binary frames are ignored.
 */
package com.almeto.common.ws;

import androidx.fragment.app.Fragment;

import com.almeto.common.JSONParser;
import com.almeto.common.models.InteractionMessage;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class ReportListener extends WebSocketListener {
    private WebSocket webSocket;
    private final SocketEvent socketEvent;

    public ReportListener(Fragment context) {
        // The cast throws ClassCastException if the fragment does not implement SocketEvent.
        this.socketEvent = (SocketEvent) context;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        this.webSocket = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        InteractionMessage wsMessage = JSONParser.getInstance().fromJson(text, InteractionMessage.class);
        this.socketEvent.onMessage(wsMessage);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        // Answers the peer's close frame with the normal closure code 1000, so the handshake
        // completes and onClosed follows.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        this.socketEvent.onClose();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        this.socketEvent.onFail();
    }

    public void close() {
        if (this.webSocket != null)
            this.webSocket.close(1000, "");
    }

    public void sendMessage(InteractionMessage msg) {
        if (this.webSocket != null)
            this.webSocket.send(JSONParser.getInstance().toJson(msg));
    }

    public interface SocketEvent {
        void onMessage(InteractionMessage wsMessage);

        void onFail();

        void onClose();
    }
}
