/*
 * Base OkHttp WebSocket listener that keeps the socket once it opens and drops it on close or
 * failure, so isConnected, close, cancel and sendMessage only act while a socket is held.
 * Subclasses should call super in overridden callbacks to keep this tracking.
 */
package com.lanbelix.common.core;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public abstract class WebSocketCallback extends WebSocketListener {

    private static final String TAG = "WebSocketCallback";

    /**
     * Set in onOpen and cleared in onClosed or onFailure; null means there is no usable
     * connection.
     */
    private WebSocket webSocket;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Log.d(TAG, "onOpen...");
        this.webSocket = webSocket;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        this.webSocket = null;
        Log.d(TAG, "onClosed...");
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        this.webSocket = null;
        Log.d(TAG, "onFailure...");
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.d(TAG, String.format("Message: `%s`", text));
    }

    public boolean isConnected() {
        return webSocket != null;
    }

    public void close() {
        Log.d(TAG, "Close...");
        // The field is read once into a local so a concurrent close or failure callback cannot
        // null it between the check and the call.
        WebSocket socket = webSocket;
        if (socket != null) {
            // Code 1000 is a normal closure; the field stays set until onClosed arrives.
            socket.close(1000, null);
        }
    }

    public void cancel() {
        Log.d(TAG, "Cancel...");
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.cancel();
        }
    }

    public void sendMessage(String text) {
        Log.d(TAG, String.format("Sending message: `%s`.", text));
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.send(text);
        }
    }
}
