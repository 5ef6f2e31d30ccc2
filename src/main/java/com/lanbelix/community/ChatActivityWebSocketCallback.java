/*
 * Bridges the chat web socket to the screen. Each incoming text frame is parsed as a ChatMessage
 * and passed to the owning activity on the UI thread, as are closure and failure. Outgoing
 * messages are serialized with toJson.
 */
package com.lanbelix.community;

import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppActivityWebSocketCallback;
import com.lanbelix.common.core.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;

public class ChatActivityWebSocketCallback extends AppActivityWebSocketCallback {

    public ChatActivityWebSocketCallback(AppActivity appActivity) {
        super(appActivity);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        // Deserialize
        ChatMessage chatMessage = JsonParser.getInstance().fromJson(text, ChatMessage.class);

        // OkHttp calls listeners on a background thread, so the list and views are only touched
        // inside runOnUiThread.
        this.runOnUiThread(() -> {
            // The activity given to the constructor must implement
            // ChatActivityWebSocketCallbackObserver, or this cast fails.
            ChatActivityWebSocketCallbackObserver callback = (ChatActivityWebSocketCallbackObserver) this.getAppActivity();
            callback.onMessageReceived(chatMessage);
        });
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        this.runOnUiThread(((ChatActivityWebSocketCallbackObserver) this.getAppActivity())::onClosed);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
        super.onFailure(webSocket, throwable, response);
        this.runOnUiThread(((ChatActivityWebSocketCallbackObserver) this.getAppActivity())::onFailed);
    }

    // Public

    public void sendMessage(ChatMessage chatMessage) {
        this.sendMessage(chatMessage.toJson());
    }
}
