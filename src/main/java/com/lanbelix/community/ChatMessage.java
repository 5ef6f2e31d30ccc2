/*
 * One chat message as sent over the socket and kept in the chat list, with JSON handling from
 * JsonModel.
 */
package com.lanbelix.community;

import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.JsonModel;

import java.io.Serializable;

public class ChatMessage extends JsonModel implements Serializable {

    /**
     * Compared with the device id to tell own messages from others; sender holds the display name.
     */
    private final String senderId;
    private final String sender;
    private final Geometry geometry;
    private String message;
    /**
     * The constructor leaves this at 0; rows read it as the timestamp for their time label.
     */
    private long time;

    public ChatMessage(String senderId, String sender, String message, Geometry geometry) {
        super();
        this.senderId = senderId;
        this.sender = sender;
        this.message = message;
        this.geometry = geometry;
    }

    public String getSenderId() {
        return this.senderId;
    }

    public String getSender() {
        return this.sender;
    }

    public String getMessage() {
        return this.message;
    }

    public long getTime() {
        return this.time;
    }

    public Geometry getGeometry() {
        return this.geometry;
    }

    // Setter

    public void setMessage(String message) {
        this.message = message;
    }
}
