/*
 * Carries one chat message: sender id and display name, text, optional location and a time.
 * Instances come from JSON through the shared JsonParser or are built by ChatServiceMessage. Being
 * Serializable lets them travel inside ChatServiceMessage intent extras.
 */
package com.lanbelix;

import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.JsonModel;
import com.lanbelix.common.core.JsonParser;

import java.io.Serializable;

public final class ChatMessage extends JsonModel implements Serializable {

    private final String senderId;
    private final String sender;
    private String message;
    private final Geometry geometry;

    /**
     * Nothing in this class sets time, so messages built with the constructor carry 0.
     */
    private long time;

    public static ChatMessage fromJson(String json) {
        return JsonParser.getInstance().fromJson(json, ChatMessage.class);
    }

    public ChatMessage(String senderId, String sender, String message, Geometry geometry) {
        super();
        this.senderId = senderId;
        this.sender = sender;
        this.message = message;
        this.geometry = geometry;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    /**
     * A null geometry means the message has no location, and both distance display and distance
     * filtering then skip it.
     */
    public boolean hasGeometry() {
        return geometry != null;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
