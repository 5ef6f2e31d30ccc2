/*
 * Serializable chat message carrying the sender's id and name, the text and a Geometry position,
 * all set by the constructor; afterwards only the text and the position can be replaced.
 */
package com.almeto.common.impl.models;

import java.io.Serializable;

public class ChatMessage implements Serializable {

    private String senderId;
    private String sender;
    private String message;
    /**
     * Geometry keeps longitude before latitude, so read it through getLatitude and getLongitude
     * rather than by array index.
     */
    private Geometry geometry;
    private long time;

    public ChatMessage(String senderId, String sender, String message, Geometry geometry) {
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

    public Geometry getGeometry() {
        return geometry;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
