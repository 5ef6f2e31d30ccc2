/*
 * OkHttp WebSocket listener for a service that tracks the live socket itself: onOpen stores it,
 * onClosed and onFailure clear it, and isConnected reports whether one is stored. close, cancel
 * and sendMessage act on the stored socket and do nothing when none is stored, so a message sent
 * before onOpen or after the socket is cleared is dropped.
 */
package com.lanbelix.common.core;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public abstract class AppServiceWebSocketCallback extends WebSocketListener {
    private final AppService appService;
    /**
     * Volatile because OkHttp calls the listener on its own threads, while isConnected, close and
     * sendMessage may be called from other threads.
     */
    private volatile WebSocket webSocket;

    public AppServiceWebSocketCallback(AppService appService) {
        this.appService = appService;
    }

    public AppService getAppService() {
        return appService;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // Log
        Log.d("AppServiceWSCallback", "onOpen...");
        this.webSocket = webSocket;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // Log
        Log.d("AppServiceWSCallback", "onClosed...");
        this.webSocket = null;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        // Log
        Log.d("AppServiceWSCallback", "onFailure...");
        this.webSocket = null;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // Log
        Log.d("AppServiceWSCallback", String.format("Message: `%s`", text));
    }

    public boolean isConnected() {
        return webSocket != null;
    }

    public void close() {
        // Log
        Log.d("AppServiceWSCallback", "close...");
        // Check
        WebSocket ws = webSocket;
        if (ws != null) {
            // Code 1000 asks for a normal close with no reason; the field stays set until onClosed
            // or onFailure arrives.
            ws.close(1000, null);
        }
    }

    public void cancel() {
        // Log
        Log.d("AppServiceWSCallback", "cancel...");
        // Check
        WebSocket ws = webSocket;
        if (ws != null) {
            // Drops the connection at once, with no close handshake.
            ws.cancel();
        }
    }

    public void sendMessage(String text) {
        // Log
        Log.d("AppServiceWSCallback", String.format("Sending message: `%s`.", text));
        // Check
        WebSocket ws = webSocket;
        if (ws != null) {
            ws.send(text);
        }
    }
}
