/*
 * JSON model for interaction messages exchanged over the WebSocket. Sender, type and creation time
 * are fixed at construction.
 */
package com.lanbelix;

import com.lanbelix.common.core.JsonModel;

public class InteractionWebSocketCallbackMessage extends JsonModel {
    /**
     * These two strings are the defined type tags, compared as full values.
     */
    public static final String TYPE_COMMENT = "InteractionWebSocketCallbackMessage.TYPE_COMMENT";
    public static final String TYPE_REPORT = "InteractionWebSocketCallbackMessage.TYPE_REPORT";

    private final String type;
    private final String senderId;
    private final long time;
    /**
     * The only field the constructor leaves unset; received messages get it from the parsed JSON.
     */
    private String message;

    public InteractionWebSocketCallbackMessage(final String senderId, final String type) {
        this.senderId = senderId;
        this.type = type;
        // Epoch milliseconds at object creation, not at sending.
        this.time = System.currentTimeMillis();
    }

    public String getSenderId() {
        return senderId;
    }

    public long getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
